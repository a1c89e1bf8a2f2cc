/*
 * Shows the details of one periodical issue, whose id, name and cached cover path arrive as the
 * intent extras "bookId", "bookName" and "imagePath". onCreate builds the views and then fires two
 * requests through action objects, one for the issue detail and one for its past issues. Each
 * response comes back through setData, which stores the model and posts a message code to
 * mHandler, so all UI updates run on the main thread. The order button acts on
 * mCurrentOrderstatus, which comes from the detail's orderStatus; a free claim, a confirmed order
 * or a download all end in DownloadUtil.startDownload on a background thread. Past issues are
 * grouped by year in a gallery, and each year's list is cached in mCashIssueListMap so that
 * revisiting a year needs no new request.
 */
package com.dalralio.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.activity.FeedBack;
import com.dalralio.bookstore.action.IssueByIdAction;
import com.dalralio.bookstore.action.IssueListByIdAction;
import com.dalralio.bookstore.action.OrderFreeIssueByIdAction;
import com.dalralio.bookstore.action.OrderIssueByIdAction;
import com.dalralio.bookstore.adapter.GalleryAdapter;
import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.cache.ImageLoadListener;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.DownTypeInfo;
import com.dalralio.bookstore.model.IssueInfo;
import com.dalralio.bookstore.model.IssueItem;
import com.dalralio.bookstore.model.IssueListInfo;
import com.dalralio.bookstore.model.OrderInfo;
import com.dalralio.bookstore.model.YearInfo;
import com.dalralio.bookstore.view.CustomGallery;
import com.dalralio.bookstore.view.OrderDialog;
import com.dalralio.pdfreader.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书籍详情界面
 */
public class BookDetailActivity extends Activity implements ResponseListener, ImageLoadListener {
	/** 日志 */
	static final String TAG = BookDetailActivity.class.getSimpleName();
	/** Debug开关 */
	private static final boolean DEBUG = false;

	/** 展示期刊信息 */
	private static final int SHOW_ISSUE_INFO = 0;
	/** 展示过期期刊 */
	private static final int SHOW_PAST_ISSUELIST_INFO = 1;
	/** 过期没有更多期刊 */
	private static final int SHOW_PAST_ISSUELIST_EMPTY = 3;
	/** 展示订购结果 */
	private static final int SHOW_ORDER_STATUS = 4;
	/** 展示错误提示 */
	private static final int SHOW_ERROR_TIPS = -1;

	/** 字体大小参数:选中的字体大小 */
	private static final int TEXT_BIG_SIZE = 20;
	/** 字体大小参数:未选中的字体大小 */
	private static final int TEXT_NORMAL_SIZE = 18;

	/** 订单成功的状态码 */
	private static final String OREDER_SUCCESS = "1";

	/** 关闭页面图片按钮 */
	private ImageView mCloseImageView;

	/** 报错按钮 */
	private TextView mReportErrorTextView;

	/** 期刊 ID */
	String mCurrentIssueId;
	/** 期刊名称 */
	String mCurrentIssueName;
	/** 期刊发行标识 */
	String mCurrentIssuePublishId;

	/** 当前期刊封页的存储路径 */
	private String mCurrentIsseuCoverSavePath;

	/** 期刊标签 */
	TextView mBookTipTextView;
	/** 期刊名称 */
	private TextView mBookNameTextView;
	/** 期刊封页 */
	ImageView mBookCoverImageView;
	/** 期刊发行时间 */
	private TextView mBookPublishTimeTextView;
	/** 期刊发行规则 */
	private TextView mBookPublishStyleTextView;
	/** 期刊价格 */
	private TextView mBookPriceTextView;
	/** 期刊概述 */
	private TextView mBookSummaryTextView;
	/** 订购按钮 */
	private ImageButton mBookOrderImageButton;

	/** 当前订购按钮的状态 */
	int mCurrentOrderstatus = -1;
	/** 往期期刊 */
	private CustomGallery mPassIssueListGallery;
	/** 往期期刊年份条目列表 */
	private LinearLayout mPassIssueYearsLayout;
	/** 没有往期期刊时的提示 */
	TextView mEmptyPastIssueListTextView;
	/** 正在加载往期期刊图标 */
	TextView mLoadingPastIssueListTextView;

	/** 当前下载的cer文件地址 */
	String mCurrentDownloadCerUrl = null;
	/** 当前下载的sxd文件地址 */
	String mCurrentDownloadSxdUrl = null;

	/** 当前期刊信息 */
	IssueInfo mIssueInfo;
	/** 往期期刊信息 */
	IssueListInfo mIssueListInfo;
	/** 当前订阅期刊信息 */
	private OrderInfo mOrderInfo;
	/** 加载图标 */
	ProgressBar mProgressBar;

	/** 是否要加载期刊封面 */
	boolean isNeedDownloadPicture = true;

	/** 获取期刊详情数据Action */
	private IssueByIdAction mGetIssueAction;
	/** 获取往期期刊列表Action */
	private IssueListByIdAction mGetIssueListAction;

	/** 订购Action */
	OrderIssueByIdAction mOrderAction;
	/** 订购免费期刊Action */
	OrderFreeIssueByIdAction mOrderFreeAction;

	/** 期刊封页图像 */
	Bitmap mBookCoverBitmap;

	/** 往期期刊的适配器 */
	GalleryAdapter mGalleryAdapter;

	/** 缓存历史期刊数据 */
	private HashMap mCashIssueListMap = null;

	/** 等待对话框 */
	AlertDialog mProgressDialog;

	/** 点击非Dialog区域退出处理 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only an ACTION_DOWN outside the window closes the page; that event is consumed, so views
		// never see it.
		boolean handled = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(event)) {
			finish();
			handled = true;
		} else {
			// Touches inside the window, and any other action, are dispatched normally.
			handled = super.dispatchTouchEvent(event);
		}

		return handled;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localshop_book_details);
		// The extras are read before initView because initView uses the name and the cover path
		// straight away.
		mCurrentIssueId = getIntent().getStringExtra("bookId");
		if (DEBUG) {
			Log.i(TAG + "onCreate", "id == " + mCurrentIssueId);
		}

		mCurrentIssueName = getIntent().getStringExtra("bookName");
		mCurrentIsseuCoverSavePath = getIntent().getStringExtra("imagePath");

		// initView runs first so the views and the waiting dialog exist before initData sends
		// requests whose responses update them.
		initView();

		initData();
	}

	/**
	 * 初始化存储数据
	 */
	private void initData() {
		// With a null or empty id, no request is sent, and the actions and the year cache stay
		// null.
		if (null != mCurrentIssueId && !mCurrentIssueId.equals("")) {
			mGetIssueAction = new IssueByIdAction(this);
			mGetIssueListAction = new IssueListByIdAction(this);

			mOrderAction = new OrderIssueByIdAction(this);
			mOrderFreeAction = new OrderFreeIssueByIdAction(this);

			// Detail and past-list requests are sent back to back; the past list starts with a
			// null year, and its ruleType argument is passed through as given.
			getIssueInfoById(mCurrentIssueId);

			getIssueLIstInfoById("0x104", mCurrentIssueId, null);

			mCashIssueListMap = new HashMap();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The waiting dialog is created once and hidden at once, so later order flows only need to
		// call show(); it is cancelable, so Back can close it.
		mProgressDialog = DownloadUtil.showProgressDialog(this, getResources().getString(R.string.localshop_waiting), mListener);
		mProgressDialog.setCancelable(true);

		mProgressDialog.dismiss();

		mBookNameTextView = (TextView) findViewById(R.id.localshop_bookdetail_issue_name);

		// The intent's name is only provisional: showIssueInfo overwrites it with the name from
		// the detail response.
		if (mCurrentIssueName != null && !mCurrentIssueName.equals("")) {
			mBookNameTextView.setText(mCurrentIssueName);
		}

		mBookCoverImageView = (ImageView) findViewById(R.id.localshop_bookdetail_issue_cover);
		mBookPublishTimeTextView = (TextView) findViewById(R.id.localshop_bookdetail_publish_time);
		mBookPublishStyleTextView = (TextView) findViewById(R.id.localshop_bookdetail_publish_style);
		mBookPriceTextView = (TextView) findViewById(R.id.localshop_bookdetail_price);
		mBookTipTextView = (TextView) findViewById(R.id.localshop_bookdetail_tip);
		mBookSummaryTextView = (TextView) findViewById(R.id.localshop_bookdetail_summary);
		mCloseImageView = (ImageView) findViewById(R.id.localshop_bookdetails_close);
		mCloseImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mReportErrorTextView = (TextView) findViewById(R.id.localshop_bookdetail_report_error);
		mReportErrorTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MessageUtil.checkNetwork(BookDetailActivity.this, true)) {
					startActivity(new Intent(BookDetailActivity.this, FeedBack.class));
				}
			}
		});

		mEmptyPastIssueListTextView = (TextView) findViewById(R.id.localshop_details_empty_pastissuelist_textview);
		mLoadingPastIssueListTextView = (TextView) findViewById(R.id.localshop_details_loading_pastissuelist_textview);

		mProgressBar = (ProgressBar) findViewById(R.id.localshop_bookdetails_progressBar);
		// The progress bar stays visible until the handler receives a detail, empty-list or error
		// message.
		mProgressBar.setVisibility(View.VISIBLE);

		mBookOrderImageButton = (ImageButton) findViewById(R.id.localshop_bookdetail_buy);
		mBookOrderImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MessageUtil.checkNetwork(BookDetailActivity.this, true)) {

					// mCurrentOrderstatus starts at -1, so clicks made before the detail arrives
					// hit the default branch and do nothing. Values 1 to 3 come from the server
					// through switchOrderButtonByStatus, and 4 also comes from a successful paid
					// order.
					switch (mCurrentOrderstatus) {
					case 2: // 免费期刊
						// For a free issue, setData's free-order branch dismisses this dialog and
						// starts the download directly, without going through the handler.
						mProgressDialog.show();
						mOrderFreeAction.orderFreeIssueById(mCurrentIssueId);
						break;
					case 1: // 可以订购
						final OrderDialog dialog = new OrderDialog(BookDetailActivity.this);
						View view = dialog.getContentView();

						TextView orderTextView = (TextView) view.findViewById(R.id.localshop_boodetail_order_tips);
						mDownTypeTips = (TextView) view.findViewById(R.id.localshop_boodetail_downtype_tips);
						mDownTypeGroup = (LinearLayout) view.findViewById(R.id.downtypegroup);

						// A single download type whose value is "0" turns the dialog into a
						// notice: its tips become the message, the choice group is hidden, and
						// confirming broadcasts the recharge action.
						if (mIssueInfo.downTypes.size() == 1 && mIssueInfo.downTypes.get(0).value.equals("0")) {
							orderTextView.setText(mIssueInfo.downTypes.get(0).tips);

							mDownTypeGroup.setVisibility(View.GONE);
							mDownTypeTips.setVisibility(View.GONE);
						} else {
							// Each download type gets one checkbox, with its index as its id.
							// Because children are added in list order, getChildAt(i) and
							// downTypes.get(i) always refer to the same type.
							for (int count = 0; count < mIssueInfo.downTypes.size(); count++) {
								CheckBox downTypeCheckBox = new CheckBox(BookDetailActivity.this);
								LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								checkboxLayoutParams.setMargins(0, 0, 20, 0);
								downTypeCheckBox.setLayoutParams(checkboxLayoutParams);

								downTypeCheckBox.setId(count);

								final DownTypeInfo downTypeModel = mIssueInfo.downTypes.get(count);

								downTypeCheckBox.setText(downTypeModel.name);
								downTypeCheckBox.setTextColor(android.graphics.Color.BLACK);
								mDownTypeGroup.addView(downTypeCheckBox);

								// 设置默认值
								if (mIssueInfo.downTypes.get(count).value.equals(mIssueInfo.issue.downType)) {
									downTypeCheckBox.setChecked(true);
									mDownTypeTips.setText(downTypeModel.tips);
									mIssueInfo.issue.downType = downTypeModel.value;
								} else {
									downTypeCheckBox.setChecked(false);
								}

								// When there is only one type, its checkbox can't be toggled, so
								// the default choice stays as it is.
								if (mIssueInfo.downTypes.size() == 1) {
									downTypeCheckBox.setClickable(false);
								}
							}

							// Listeners are attached in a second pass, after all default
							// setChecked calls. This keeps the pre-selection from firing them, and
							// it ensures every sibling exists when a listener looks it up by
							// index.
							for (int count = 0; count < mIssueInfo.downTypes.size(); count++) {
								CheckBox downTypeCheckBox = (CheckBox) mDownTypeGroup.getChildAt(count);

								final DownTypeInfo downTypeModel = mIssueInfo.downTypes.get(count);
								final int index = count;

								downTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										// Checking a box records its value as the issue's downType
										// and unchecks all others, which gives radio-button
										// behaviour. Unchecking a box clears the tips text, and
										// the confirm button reads an empty tips text as "nothing
										// chosen".
										if (isChecked == true) {
											mIssueInfo.issue.downType = downTypeModel.value;
											mDownTypeTips.setText(downTypeModel.tips);

											for (int counter = 0; counter < mIssueInfo.downTypes.size(); counter++) {
												if (counter != index) {
													((CheckBox) mDownTypeGroup.getChildAt(counter)).setChecked(false);
													// Unchecking a sibling fires that sibling's
													// listener, which clears the tips. For example, if A
													// is checked and the user taps B, the tips go to B,
													// then A's uncheck clears them, and this line sets
													// them back to B.
													mDownTypeTips.setText(downTypeModel.tips);
												}
											}
										} else {
											mDownTypeTips.setText(null);
										}

									}
								});
							}

							orderTextView.setText(R.string.localshop_bookdetail_order_tips_prefix);
						}

						Button downTypeConfirmButton = (Button) view.findViewById(R.id.localshop_boodetail_order_dialog_confirm);
						Button downTypeCancelButton = (Button) view.findViewById(R.id.localshop_boodetail_order_dialog_cancel);

						downTypeConfirmButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (MessageUtil.checkNetwork(BookDetailActivity.this, true)) {
									if (mIssueInfo != null) {

										if (mIssueInfo.downTypes.size() == 1 && mIssueInfo.downTypes.get(0).value.equals("0")) {
											Intent intent = new Intent();
											intent.setAction("bookstore_recharge_action");
											sendBroadcast(intent);
											dialog.dismiss();
											finish();
										} else {
											// A non-empty tips text is the sign that a type is
											// selected. The order is sent with that type, and its
											// reply returns as LOCALSHOP_BOOKDETAIL_ORDER_ACTION,
											// which leads through SHOW_ORDER_STATUS to
											// processOrderStatus.
											if (!"".equals(mDownTypeTips.getText().toString()) && mDownTypeTips.getText() != null) {
												if (DEBUG) {
													Log.i(TAG, "begin order !!" + mCurrentIssueId);
												}

												mOrderAction.orderIssueById(mCurrentIssueId, mIssueInfo.issue.downType);

												dialog.dismiss();

												// The waiting dialog stays up until the handler gets
												// either the order result or an error.
												mProgressDialog.show();
											} else {
												DownloadUtil.showToast(getString(R.string.localshop_bookdetail_order_tips_choose), BookDetailActivity.this);
											}
										}

									}
								}
							}
						});

						downTypeCancelButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss(); // 取消购买
							}
						});

						dialog.show();

						break;
					case 3: // 需要注册
						// Status 3 hands off to the registration page through a broadcast and
						// closes this page.
						Intent intent = new Intent();
						intent.setAction("localview_unregister_open_page");
						sendBroadcast(intent);
						finish();
						break;
					case 4: // 可以下载
						// The download uses the URLs that were last stored, either by
						// showIssueInfo from the detail or by processOrderStatus from an order
						// result.
						if (mIssueInfo != null && mIssueInfo.success) {
							beginDownLoadBook();
						}
						break;
					default:
						break;
					}
				}
			}
		});

		mPassIssueListGallery = (CustomGallery) findViewById(R.id.localshop_bookdetail_past_issue_list);
		mPassIssueListGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking a past issue turns this page into that issue: its id, name and publish
				// rule replace the current ones, and its detail is requested.
				if (MessageUtil.checkNetwork(BookDetailActivity.this, true)) {
					isNeedDownloadPicture = true;
					mProgressBar.setVisibility(View.VISIBLE);

					mCurrentIssueId = mIssueListInfo.issues.get(position).id;
					mCurrentIssueName = mIssueListInfo.issues.get(position).name;
					mCurrentIssuePublishId = mIssueListInfo.issues.get(position).publishRule;

					// A publish rule of "1" shows the tip label, the same rule that showIssueInfo
					// applies.
					if ("1".equals(mCurrentIssuePublishId)) {
						mBookTipTextView.setVisibility(View.VISIBLE);
					} else {
						mBookTipTextView.setVisibility(View.GONE);
					}

					getIssueInfoById(mCurrentIssueId);

					// If the gallery already has a cover file for this item, it is shown now and
					// the flag is cleared, so SHOW_ISSUE_INFO won't download the cover again. The
					// handler runs on this same main thread, so it reads the flag only after this
					// click handler returns, even though the request was sent earlier.
					if (null != mGalleryAdapter.getImagePath(position)) {
						isNeedDownloadPicture = false;

						// The view is detached from the old bitmap before that bitmap is recycled,
						// so it never draws a recycled bitmap.
						mBookCoverImageView.setImageBitmap(null);

						if (mBookCoverBitmap != null && !mBookCoverBitmap.isRecycled()) {
							mBookCoverBitmap.recycle();
						}
						// The cover is decoded downsampled with the arguments 100 and 131, the
						// same values onGetImagePath uses.
						mBookCoverBitmap = DownloadUtil.decodeSampledBitmap(mGalleryAdapter.getImagePath(position), 100, 131);
						mBookCoverImageView.setImageBitmap(mBookCoverBitmap);
					}
				}
			}
		});

		// A cover file passed in by the caller is decoded at full size and suppresses the cover
		// download. If the file is missing, the flag stays true and the cover is fetched after the
		// detail arrives.
		if (mCurrentIsseuCoverSavePath != null && !mCurrentIsseuCoverSavePath.equals("")) {
			File file = new File(mCurrentIsseuCoverSavePath);
			if (file.exists()) {
				mBookCoverBitmap = BitmapFactory.decodeFile(mCurrentIsseuCoverSavePath);
				mBookCoverImageView.setImageBitmap(mBookCoverBitmap);

				isNeedDownloadPicture = false;
			}
		}

		mPassIssueYearsLayout = (LinearLayout) findViewById(R.id.localshop_bookdetail_past_issue_year_layout);
	}

	/**
	 * 判断点击位置是否在边界外
	 * 
	 * @param event
	 *            事件
	 * @return 是否在边界区域
	 */
	private boolean isOutOfBounds(final MotionEvent event) {
		// The touch coordinates are relative to the window. The decor view's bounds, widened by
		// the window touch slop, count as inside. For example, with a slop of 16 and a width of
		// 600, x = -20 is outside while x = 610 is inside.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
		final View decorView = getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	private void cancelAction() {

		// Cancels the detail and past-list requests. The null checks cover the case where initData
		// created no actions.
		if (null != mGetIssueAction) {
			mGetIssueAction.cancel();
		}

		if (null != mGetIssueListAction) {
			mGetIssueListAction.cancel();
		}
	}

	/**
	 * 通过ISSUEID获取该期刊的详情
	 * 
	 * @param issueId
	 *            期刊ID
	 */
	final void getIssueInfoById(String issueId) {
		// The response reaches setData with the action LOCALSHOP_GET_BOOKDETAIL_ISSUE_ACTION.
		mGetIssueAction.requestIssueById(issueId);
	}

	/**
	 * 通过ISSUEID获取该期刊往期期刊详情
	 * 
	 * @param issueId
	 *            期刊ID
	 */
	final void getIssueLIstInfoById(String ruleType, String issueId, String year) {
		// A null year asks for the default list; the response reaches setData with the action
		// LOCALSHOP_GET_BOOKDETAIL_ISSUELIST_ACTION.
		mGetIssueListAction.requestIssueList(ruleType, issueId, year);
	}

	/**
	 * This is the year whose past issues are shown, and it is also the cache key. It is set to the
	 * first year when the labels are built, and it changes when a year is clicked.
	 */
	String mCurrentYear = null;

	/**
	 * 高亮当前选中的年份
	 */
	final void handlerYearFocusEffect() {
		// Separator TextViews carry no tag, so they never match and always get the normal size and
		// gray colour.
		if (mCurrentYear != null) {
			for (int i = 0; i < mPassIssueYearsLayout.getChildCount(); i++) {

				TextView textView = (TextView) mPassIssueYearsLayout.getChildAt(i);
				String tag = (String) textView.getTag();

				if (mCurrentYear.equals(tag)) {
					textView.setTextSize(TEXT_BIG_SIZE);
					textView.setTextColor(android.graphics.Color.BLACK);
				} else {
					textView.setTextSize(TEXT_NORMAL_SIZE);
					textView.setTextColor(android.graphics.Color.GRAY);
				}
			}
		}
	}

	/**
	 * 判断期刊往期期刊数据是否有缓存，如果有，则取出缓存数据并返回true，否则返回false
	 * 
	 * @param year
	 *            缓存数据的时间点
	 * */
	final boolean isUseCashIssueList(String year) {

		boolean isHasCashIssueList = false;

		// The cached fields are copied into the existing mIssueListInfo rather than replacing it.
		// That object is always set at this point, because year labels exist only after a list
		// response.
		if (mCashIssueListMap.containsKey(year)) {
			mIssueListInfo.issues = ((IssueListInfo) mCashIssueListMap.get(year)).issues;
			mIssueListInfo.years = ((IssueListInfo) mCashIssueListMap.get(year)).years;
			mIssueListInfo.total = ((IssueListInfo) mCashIssueListMap.get(year)).total;

			isHasCashIssueList = true;
		}

		return isHasCashIssueList;
	}

	/**
	 * 保存期刊往期期刊数据
	 * 
	 * @param year
	 *            缓存数据的时间点
	 * */
	private void saveCashIssueList(String year) {
		// Only non-empty results are cached, and only the first result stored for a year is kept.
		// A year that came back empty is therefore requested again each time it is clicked.
		if (mIssueListInfo != null && mIssueListInfo.issues != null && !mIssueListInfo.issues.isEmpty()) {
			if (!mCashIssueListMap.containsKey(year)) {

				IssueListInfo mTempIssueList = new IssueListInfo();

				// The lists are copied so that the cache entry doesn't share them with
				// mIssueListInfo or the gallery adapter. If either copy throws, the empty lists
				// created here are what gets stored.
				ArrayList<IssueItem> issueListDeepCopy = new ArrayList<IssueItem>();
				ArrayList<YearInfo> yearInfoDeepCopy = new ArrayList<YearInfo>();

				try {
					issueListDeepCopy = (ArrayList<IssueItem>) DownloadUtil.deepCopyList(mIssueListInfo.issues);
					yearInfoDeepCopy = (ArrayList<YearInfo>) DownloadUtil.deepCopyList(mIssueListInfo.years);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				mTempIssueList.issues = issueListDeepCopy;
				mTempIssueList.years = yearInfoDeepCopy;
				mTempIssueList.total = mIssueListInfo.total;
				mCashIssueListMap.put(year, mTempIssueList);
			}
		}
	}

	/**
	 * 展示期刊详情数据
	 */
	final void showIssueInfo(boolean isNeedLoadBookCover) {
		// Besides filling in the text views, this stores the name and the cer/sxd URLs that a
		// later download click will use.
		if (null != mIssueInfo && null != mIssueInfo.issue) {
			mBookNameTextView.setText(mIssueInfo.issue.name);
			mBookPriceTextView.setText(mIssueInfo.issue.price);
			mBookPublishStyleTextView.setText(mIssueInfo.issue.publishStyle);
			mBookPublishTimeTextView.setText(mIssueInfo.issue.publishTime);
			mBookSummaryTextView.setText(mIssueInfo.issue.summary);

			// A null publishRule throws here; the exception is caught, and the tip label's
			// visibility stays unchanged.
			try {
				if (mIssueInfo.issue.publishRule.equals("1")) {
					mBookTipTextView.setVisibility(View.VISIBLE);
				} else {
					mBookTipTextView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mCurrentIssueName = mIssueInfo.issue.name;
			mCurrentDownloadCerUrl = mIssueInfo.issue.cerUrl;
			mCurrentDownloadSxdUrl = mIssueInfo.issue.sxdUrl;

			try {
				// A missing or non-numeric orderStatus leaves both the button image and
				// mCurrentOrderstatus as they were.
				switchOrderButtonByStatus(Integer.parseInt(mIssueInfo.issue.orderStatus));
			} catch (Exception e) {
				if (DEBUG) {
					Log.e(TAG + "showIssueInfo", e.toString());
				}
			}

			if (isNeedLoadBookCover) {
				mBookCoverImageView.setImageBitmap(null);

				// The cover is fetched off the main thread into the covers cache. This activity is
				// the listener, and the result arrives through onGetImagePath.
				new Thread() {
					public void run() {

						StringBuffer savePath = new StringBuffer();

						// Cover cache file: CachePath.coversPath followed by the file name derived
						// from the cover URL.
						savePath.append(CachePath.coversPath).append(ActivationUtil.toFileName(mIssueInfo.issue.coverUrl));

						DownloadUtil.loadImageInto(BookDetailActivity.this, mIssueInfo.issue.coverUrl, -1, savePath.toString(), null, -1);
					};
				}.start();
			}
		}
	}

	/**
	 * 展示过期期刊数据
	 */
	final void showIssueListInfo() {
		// A new adapter is built for each list shown, pointing at the current issues and the
		// details cache directory.
		mGalleryAdapter = new GalleryAdapter(this, mIssueListInfo.issues, CachePath.detailsPath);
		mPassIssueListGallery.setSpacing(8);
		mPassIssueListGallery.setAdapter(mGalleryAdapter);

		mPassIssueListGallery.setVisibility(View.VISIBLE);

		// 设置Gallery第一屏偏左边
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPassIssueListGallery.getLayoutParams();
		params.setMargins(-414, params.topMargin, params.rightMargin, params.bottomMargin);

		mGalleryAdapter.notifyDataSetChanged();

		// The year labels are built before caching, because building them sets mCurrentYear. That
		// way the first response, which was requested with a null year, is stored under the first
		// year.
		showPastIssueYearsLayout();

		saveCashIssueList(mCurrentYear);
	}

	/**
	 * 显示过期期刊年份数据
	 */
	private void showPastIssueYearsLayout() {
		// The labels are built only while the layout is empty, so later per-year responses don't
		// add duplicates.
		if (mPassIssueYearsLayout.getChildCount() <= 0 && null != mIssueListInfo.years && 0 < mIssueListInfo.years.size()) {
			for (int count = 0; count < mIssueListInfo.years.size(); count++) {
				final int index = count;
				TextView textView = new TextView(BookDetailActivity.this);
				textView.setText(mIssueListInfo.years.get(count).year);
				textView.setTag(mIssueListInfo.years.get(count).year); // YEAR作为TAG的值
				textView.setTextColor(android.graphics.Color.BLACK);
				textView.setTextSize(TEXT_NORMAL_SIZE);

				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the year already selected does nothing. On a cache hit, a
						// message is posted; otherwise a request is sent. mCurrentYear is set
						// before the reply arrives so that saveCashIssueList files it under the
						// clicked year. resetIssueList runs before the posted message is handled,
						// so the gallery is cleared first and rebuilt afterwards.
						if (mCurrentYear == null || !mCurrentYear.equals(mIssueListInfo.years.get(index).year)) {
							if (isUseCashIssueList(mIssueListInfo.years.get(index).year)) {
								Message message = new Message();
								message.what = SHOW_PAST_ISSUELIST_INFO;
								mHandler.sendMessage(message);
							} else {
								getIssueLIstInfoById("0x104", mCurrentIssueId, mIssueListInfo.years.get(index).year);

							}

							mCurrentYear = mIssueListInfo.years.get(index).year;

							resetIssueList();

							handlerYearFocusEffect();
						}
					}
				});

				mPassIssueYearsLayout.addView(textView);

				// Separators go only between labels: three years produce five children.
				if (count < mIssueListInfo.years.size() - 1) {
					TextView tagText = new TextView(BookDetailActivity.this);
					tagText.setText("  |  ");
					tagText.setTextColor(android.graphics.Color.BLACK);
					tagText.setTextSize(TEXT_NORMAL_SIZE);
					mPassIssueYearsLayout.addView(tagText);
				}

				if (0 == count) { // 设置第一条选中为默认第一条年份
					mCurrentYear = mIssueListInfo.years.get(count).year;
				}
			}

			handlerYearFocusEffect(); // 高亮默认第一条年份
		}
	}

	/**
	 * 更新过期期刊列表
	 * */
	void resetIssueList() {
		// The loading text stays until SHOW_PAST_ISSUELIST_INFO hides it and shows the gallery, or
		// until the empty message replaces it.
		mLoadingPastIssueListTextView.setVisibility(View.VISIBLE);
		mPassIssueListGallery.setVisibility(View.INVISIBLE);
		mEmptyPastIssueListTextView.setVisibility(View.INVISIBLE);

		mGalleryAdapter.clear();
	}

	/**
	 * 根据状态改变按钮
	 * 
	 * @param orderStatus
	 */
	private void switchOrderButtonByStatus(int orderStatus) {

		// The status is stored even for unknown values, in which case the image stays unchanged.
		// Statuses 2 and 4 share the download image.
		mCurrentOrderstatus = orderStatus;

		switch (orderStatus) {
		case 1:
			mBookOrderImageButton.setImageResource(R.drawable.localshop_bookdetail_button_buy);
			break;
		case 2:
			mBookOrderImageButton.setImageResource(R.drawable.localshop_bookdetails_download);
			break;
		case 3:
			mBookOrderImageButton.setImageResource(R.drawable.localshop_bookdetail_register);
			break;
		case 4:
			mBookOrderImageButton.setImageResource(R.drawable.localshop_bookdetails_download);
			break;
		default:
			break;
		}
	}

	void beginDownLoadBook() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The handler is passed to the download so it can post back to the main thread.
				DownloadUtil.startDownload(mCurrentDownloadCerUrl, mCurrentDownloadSxdUrl, BookDetailActivity.this, mHandler);
			}
		}).start();
	}

	/**
	 * 线程处理事件
	 */
	Handler mHandler = new Handler() {
		// mHandler is created with the activity on the main thread, so work posted from setData,
		// which may run on any thread, is done here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_ISSUE_INFO:
				mProgressBar.setVisibility(View.GONE);

				showIssueInfo(isNeedDownloadPicture);
				break;
			case SHOW_PAST_ISSUELIST_INFO:
				mLoadingPastIssueListTextView.setVisibility(View.GONE);
				showIssueListInfo();
				break;
			case SHOW_PAST_ISSUELIST_EMPTY:
				mProgressBar.setVisibility(View.GONE);
				mLoadingPastIssueListTextView.setVisibility(View.GONE);
				mEmptyPastIssueListTextView.setVisibility(View.VISIBLE);
				break;
			case SHOW_ORDER_STATUS:
				// The waiting dialog is closed before the order result is shown.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				processOrderStatus();

				break;
			case SHOW_ERROR_TIPS:
				mProgressBar.setVisibility(View.GONE);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				DownloadUtil.showToast(getString(R.string.localshop_show_error_tips), BookDetailActivity.this);
				break;
			default:
				break;
			}
		}
	};
	private DialogInterface.OnCancelListener mListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			Log.i(TAG, "==OnCancelListener!");

			mProgressDialog.cancel();
		}
	};
	/**
	 * These are rebound each time an order dialog opens; the checkbox listeners and the confirm
	 * button read them.
	 */
	LinearLayout mDownTypeGroup;
	TextView mDownTypeTips;

	@Override
	public void setData(int code, Object data, String action) {

		if (DEBUG) {
			Log.i(TAG, "response code == " + code + ";" + action);
		}

		// The message defaults to the error code. A non-200 code, null data, an unknown action, a
		// failed cast or an unsuccessful detail all end in the error toast.
		Message message = new Message();
		message.what = SHOW_ERROR_TIPS;

		if (200 == code && null != data) {
			if (action.equals("LOCALSHOP_GET_BOOKDETAIL_ISSUE_ACTION")) { // 获取期刊详情信息数据返回
				try {
					mIssueInfo = (IssueInfo) data;

					if (mIssueInfo.success) {
						message.what = SHOW_ISSUE_INFO;
					}
				} catch (Exception e) {
					message.what = SHOW_ERROR_TIPS;
					e.printStackTrace();
				}
			} else if (action.equals("LOCALSHOP_GET_BOOKDETAIL_ISSUELIST_ACTION")) { // 获取已过期期刊列表数据返回
				try {
					mIssueListInfo = (IssueListInfo) data;
					// total is parsed as an int: "0" gives the empty message, and a non-numeric
					// value falls into the catch and gives an error.
					if (Integer.parseInt(mIssueListInfo.total) > 0) {
						message.what = SHOW_PAST_ISSUELIST_INFO;
					} else {
						message.what = SHOW_PAST_ISSUELIST_EMPTY;
					}
				} catch (Exception e) {
					message.what = SHOW_ERROR_TIPS;
				}
			} else if (action.equals("LOCALSHOP_BOOKDETAIL_ORDER_ACTION")) { // 获取订购结果返回
				try {
					mOrderInfo = (OrderInfo) data;
					message.what = SHOW_ORDER_STATUS;
				} catch (Exception e) {
					message.what = SHOW_ERROR_TIPS;
				}
			} else if (action.equals("LOCALSHOP_BOOKDETAIL_ORDER_FREEISSUE_ACTION")) { // 免费期刊下载返回
				// The free-order reply is handled inline: the download starts from the returned
				// URLs, and the early return means no handler message is posted.
				mOrderInfo = (OrderInfo) data;

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				if (DEBUG) {
					Log.i(TAG, "begin download !! cer == " + mOrderInfo.result.cerUrl + ";sxd == " + mOrderInfo.result.sxdUrl);
				}

				mCurrentDownloadCerUrl = mOrderInfo.result.cerUrl;
				mCurrentDownloadSxdUrl = mOrderInfo.result.sxdUrl;

				beginDownLoadBook();
				return;
			}
		}
		mHandler.sendMessage(message);
	}

	/**
	 * Covers arrive only as file paths, through onGetImagePath, so the bitmap callback is left
	 * empty.
	 */
	public void onGetBitmap(Bitmap bitmap, int resid, int downloadFlag) {
		// do nothing
	}

	@Override
	public void onGetImagePath(final String imagePath, int resid, ImageView image, int downloadFlag) {

		// This runs on the UI thread because the load was started from a background thread in
		// showIssueInfo. The old bitmap is recycled before it is replaced.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mBookCoverBitmap != null && !mBookCoverBitmap.isRecycled()) {
					mBookCoverBitmap.recycle();
				}
				mBookCoverBitmap = DownloadUtil.decodeSampledBitmap(imagePath, 100, 131);
				mBookCoverImageView.setImageBitmap(mBookCoverBitmap);
			}
		});

	}

	void processOrderStatus() {
		if (mOrderInfo != null) {
			// An order succeeds only if the success flag is set and result.status equals "1".
			// orderType "2" or "1" adds a second toast for the matching period.
			if (mOrderInfo.success && mOrderInfo.result.status.equals(OREDER_SUCCESS)) {
				DownloadUtil.showToast(getString(R.string.localshop_bookdetail_order_success), BookDetailActivity.this);

				if ("2".equals(mOrderInfo.result.orderType)) {
					DownloadUtil.showToast(getString(R.string.localshop_booksetail_order_tip_year), BookDetailActivity.this);
				} else if ("1".equals(mOrderInfo.result.orderType)) {
					DownloadUtil.showToast(getString(R.string.localshop_booksetail_order_tip_month), BookDetailActivity.this);
				}

				// The status becomes 4, which makes the button show the download image; a later
				// click then takes the download branch.
				mCurrentOrderstatus = SHOW_ORDER_STATUS; // 订购成功后开始下载
				mCurrentDownloadCerUrl = mOrderInfo.result.cerUrl;
				mCurrentDownloadSxdUrl = mOrderInfo.result.sxdUrl;

				if (DEBUG) {
					Log.i(TAG, "************************************************************" + mCurrentDownloadCerUrl + ";" + mCurrentDownloadSxdUrl);
				}

				beginDownLoadBook();

				switchOrderButtonByStatus(mCurrentOrderstatus);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				if (DEBUG) {
					Log.i(TAG, "begin download !! cer == " + mOrderInfo.result.cerUrl + ";sxd == " + mOrderInfo.result.sxdUrl);
				}

			} else {
				DownloadUtil.showToast(getString(R.string.localshop_bookdetail_order_error), BookDetailActivity.this);

				if (DEBUG) {
					Log.i(TAG, "processOrderStatus + order failed + status == " + mOrderInfo.result.status);
				}

				// A failed order resets the status to 1, so the next click opens the order dialog
				// again.
				mCurrentOrderstatus = 1;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// In-flight detail and list requests are cancelled, the adapter is cleared, the cover
		// bitmap is recycled and a showing waiting dialog is dismissed as the page goes away.
		mProgressBar.setVisibility(View.GONE);
		cancelAction();
		super.onDestroy();
		if (mGalleryAdapter != null) {
			mGalleryAdapter.clear();
		}
		if (null != mBookCoverBitmap)
			mBookCoverBitmap.recycle();

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
}
