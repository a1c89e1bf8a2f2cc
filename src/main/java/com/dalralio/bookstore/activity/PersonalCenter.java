/*
 * Builds and runs the personal-center panel: a left column of four tabs that switches between
 * account info, recharge, purchase records and account-change records. Each user action validates
 * its input, checks the network, shows the shared waiting dialog and sends a request through one
 * of the action objects, each of which is constructed with this object as its ResponseListener.
 * setData stores each typed reply in a field and posts a Message whose what code tells the owning
 * Handler which reply arrived. The is* checks and show* methods later read those fields, so they
 * reflect only the latest reply of each kind. Paging state for both record lists lives in page
 * counters: the pagination listeners move them, and constructOrderRecordPageNo and
 * constructAccountRecordPageNo render them.
 */
package com.dalralio.bookstore.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.view.BookShopView;
import com.dalralio.bookstore.action.AccountChangeListAction;
import com.dalralio.bookstore.action.AlipayOrderInfoAction;
import com.dalralio.bookstore.action.GetLostPasswdAction;
import com.dalralio.bookstore.action.GetOrderListAction;
import com.dalralio.bookstore.action.GetUserInfoAction;
import com.dalralio.bookstore.action.ModAccountAction;
import com.dalralio.bookstore.action.ModPasswordAction;
import com.dalralio.bookstore.action.OrderFreeIssueByIdAction;
import com.dalralio.bookstore.action.RechargeAction;
import com.dalralio.bookstore.action.UpgradeAction;
import com.dalralio.bookstore.adapter.ItemPositionListener;
import com.dalralio.bookstore.adapter.RecordAdapter;
import com.dalralio.bookstore.adapter.RecordRow;
import com.dalralio.bookstore.adapter.TableCell;
import com.dalralio.bookstore.alipay.BaseHelper;
import com.dalralio.bookstore.alipay.MobileSecurePayHelper;
import com.dalralio.bookstore.alipay.MobileSecurePayer;
import com.dalralio.bookstore.cache.DownloadUtil;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.AccountListInfo;
import com.dalralio.bookstore.model.AccountRecordItem;
import com.dalralio.bookstore.model.AlipayInfo;
import com.dalralio.bookstore.model.LostPasswdInfo;
import com.dalralio.bookstore.model.ModAccountInfo;
import com.dalralio.bookstore.model.ModPasswordInfo;
import com.dalralio.bookstore.model.OrderInfo;
import com.dalralio.bookstore.model.OrderItem;
import com.dalralio.bookstore.model.OrderListInfo;
import com.dalralio.bookstore.model.RechargeCardResult;
import com.dalralio.bookstore.model.UpgradeInfo;
import com.dalralio.bookstore.model.UserInfo;
import com.dalralio.bookstore.view.OrderDialog;
import com.dalralio.bookstore.view.PaginationView;
import com.dalralio.pdfreader.MessageUtil;

import org.apache.http.HttpStatus;

import java.util.ArrayList;

/**
 * setPosition answers row taps in the record tables, and setData receives every server reply; one
 * instance owns the whole view tree that getView returns.
 */
public class PersonalCenter implements ItemPositionListener, ResponseListener{
	static final String TAG = PersonalCenter.class.getSimpleName();
	
	private static final boolean DEBUG = false;
	/**
	 * The page sizes are strings because they go straight into the request calls; the
	 * construct*PageNo methods parse them back to int for the page-count arithmetic.
	 */
	private static final String ORDER_PAGE_SIZE = "10";
	private static final String ACCOUNT_PAGE_SIZE = "10";
	/**
	 * Compared with userModel.resultCode in isUserUnRegistered; a match makes switchTabButton
	 * request user info again before it switches tabs.
	 */
	private static final String ERROR_CODE_UNREGISTERED = "5005";
	// 个人中心左侧栏中个人信息按钮编号
	public static final int TAB_COUNT_INFO = 1;
	
	// 账号充值按钮编号
	public static final int TAB_COUNT_RECHARGE = 2;
	
	// 购买记录按钮编号
	public static final int TAB_BUY_RECORD = 3;
	
	// 账号变更记录按钮编号
	public static final int TAB_COUNT_CHANGE = 4;
	
	// 被选中状态时的背景色
	private static final int tabSelectBgRes = R.color.bg_personal;
	
	// 没被选中状态时的背景色
	private static final int tabUnSelectBgRes = R.drawable.localshop_personalcenter_leftbg;
	
	// 购买记录表的标题
	private static int[] mOrderRecordRowTitleArrays = {
		R.string.localshop_personalcenter_orderrecord_rowtitle_name,
		R.string.localshop_personalcenter_orderrecord_rowtitle_time,
		R.string.localshop_personalcenter_orderrecord_rowtitle_download
	};
	
	// 账号变更记录表的标题
	private static int[] mAccountRecordRowTitleArrays = {
		R.string.localshop_personalcenter_accountrecord_rowtitle_time,
		R.string.localshop_personalcenter_accountrecord_rowtitle_name,
		R.string.localshop_personalcenter_accountrecord_rowtitle_left
	};
	
	// 余额
	private TextView mBalanceTextView;
	/**
	 * The four content containers found in initLayoutView; each tab case in switchTabButton shows
	 * one of them and hides the other three.
	 */
	private LinearLayout mCountChangeLayout;
	private ScrollView mCountInfoLayout;
	ScrollView mCountRechargeLayout;
	private TextView mCountTextView;
	private TextView mCreditInfoTextView;
	private TextView mCreditTextView;
	private TextView mGroupTextView;
	OrderFreeIssueByIdAction mOrderFreeAction;
	/**
	 * The last free-issue reply; setData reads its download URLs from result.
	 */
	private OrderInfo mOrderInfo;
	
	private LinearLayout mOrderRecordLayout;
	private BookShopView mOriginalShopView;
	// 购买记录的翻页控件
	PaginationView mPaginationForBuyRecord;
	// 账号变更记录的翻页控件
	PaginationView mPaginationForCountChangeRecord;
	// 个人中心布局
	private ViewGroup mShopBodyForPersonal;
	/**
	 * The clickable tab cells of the left column, all wired to mOnClickListener in initTabView.
	 */
	private FrameLayout mTabCountInfoLayout = null;
	private FrameLayout mTabCountRechargeLayout = null;
	private FrameLayout mTabBuyRecordLayout = null;
	private FrameLayout mTabCountChangeLayout = null;
	// 折叠图标
	private ImageView mImgCountInfo = null;
	private ImageView mImgCountRecharge = null;
	private ImageView mImgBuyRecord = null;
	private ImageView mImgCountChange = null;
	// 当前选中的标签页
	public int currentIndex = 0;

	// 用于获取用户信息的Action
	private GetUserInfoAction mGetUserInfoAction = null;

	// 获取到的用户信息
	private UserInfo mUserInfo = null;

	// 充值信息
	private RechargeCardResult mRechargeInfo = null;

	// 修改密码信息
	private ModPasswordInfo mModPasswordInfo = null;

	// 修改账户信息
	private ModAccountInfo mModAccountInfo = null;
	
	//发送邮件信息
	private LostPasswdInfo mGetLostPasswdInfo = null;
	
	/**
	 * The last upgrade reply; isUpgradeSuccess reads info.success from it, and a failed or non-OK
	 * reply sets it to null.
	 */
	private UpgradeInfo mUpgradeInfo = null;

	// 支付宝交易信息
	private AlipayInfo mAlipayInfo = null;

	// 支付的订单状态，成功与否
	private String mTradeStatus = null;

	// 支付之后，服务器返回合作方的状态
	private String mTradeSuccess = null;

	/**
	 * Holds the recharge card number, which must be exactly 12 letters or digits before a request
	 * goes out; isRechargeSuceess empties it on success.
	 */
	EditText mRechargeEditText = null;

	// 支付金额
	EditText mAlipayEditText = null;

	// 确认充值信息
	private Button mRechargeConfirmButton = null;

	// 选择支付方式
	RadioGroup mAlipayRadioGroup = null;

	// 用于确认支付
	private Button mAlipayConfirmButton = null;

	// 用于充值的Action
	RechargeAction mRechargeAction = null;

	// 用于获取订单列表的Action
	GetOrderListAction mGetOrderListAction = null;

	// 获取订单状态
	AlipayOrderInfoAction mGetAlipayOrderInfoAction = null;
	
	// 显示购买记录的列表控件
	private ListView mOrderRecordListView = null;

	/**
	 * Shown in place of the order list when showOrderRecord has no data to display.
	 */
	private TextView mOrderRecordEmptyTextView = null;

	// 显示购买记录的Layout
	private LinearLayout mOrderRecordListLayout = null;
	
	// 显示修改升级的Layout
	private LinearLayout mLocalshopPersonalCenterUpdate = null;
	
	// 当前显示的是哪一页订单数据，用于翻页
	int mCurrentOrderRecordNo = 1;

	// 订单总页数
	int mTotalPageNo = -1;

	// 用户的账号订单数据
	OrderListInfo mOrderListInfo = null;

	// 获取账户变更记录列表的Action
	AccountChangeListAction mGetAccountChangeListAction = null;

	// 显示账户变更记录的列表控件
	private ListView mAccountRecordListView = null;

	/**
	 * Shown in place of the change-record list when showAccountChangeRecord has no data to
	 * display.
	 */
	private TextView mAccountRecordEmptyTextView = null;

	// 显示账户变更记录的layout控件
	private LinearLayout mAccountRecordListLayout = null;

	// 当前显示的是哪一页账户变更记录，用于翻页
	int mCurrentAccountRecordNo = 1;

	// 账号变更页数
	int mTotalAccountPageNo = -1;

	// 账户变更记录对象
	private AccountListInfo mAccountListInfo = null;

	// 用于修改密码的Action
	ModPasswordAction mModPasswordAction = null;

	// 用于修改账户信息的Action
	ModAccountAction mModAccountAction = null;
	
	//用于发送邮件Action
	GetLostPasswdAction mGetLostPasswdAction = null;
	/**
	 * Sends the upgrade request for the period chosen in PersonalCenter$2 or PersonalCenter$3; in
	 * setData its reply also sets off a fresh user-info request.
	 */
	UpgradeAction mUpgradeAction = null;

	//升级按钮
	private ImageButton mUpdateYear = null;
	private ImageButton mUpdateMonth = null;
	// 旧密码
	EditText mCurrentPassword = null;

	// 新密码
	EditText mNewPassword = null;

	// 新密码确认
	EditText mNewPasswordConfirm = null;

	// 确定修改密码按钮
	private Button mChangePasswordConfirm = null;

	// 密码
	EditText mChangeCountPassword = null;

	// 邮箱
	EditText mChangeCount = null;

	// 确定修改帐号按钮
	private Button mChangeCountConfirm = null;

	//找回密码按钮
	private Button mFindPasswordConfirm = null;

	/**
	 * Hidden in initCountInfoView and made visible only after showUserInfo has written the app and
	 * server versions into it.
	 */
	private TextView mServerVersion = null;
	
	/**
	 * Package-visible so the PersonalCenter$2 and PersonalCenter$3 listeners can read it; also
	 * used here for strings, toasts and dialogs.
	 */
	Context mContext;

	/**
	 * The Handler from the constructor; it receives the Message posted at the end of setData and
	 * is also handed to the payment call and to the download thread.
	 */
	private Handler mHandler;

	private LayoutInflater mInflater;

	/**
	 * The payment-in-progress dialog created in pay; it is separate from mProgressDialog and only
	 * closeProgress dismisses it.
	 */
	private ProgressDialog mProgress = null;

	/**
	 * Maps each tab cell's view id to its tab number and passes the current tab as oldIndex; with
	 * no network the tap is dropped and the tab stays as it was.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (!MessageUtil.checkNetwork(mContext, true))
				return;
			switch (v.getId()) {
			case R.id.localshop_personal_left_countinfo_layout:
				switchTabButton(TAB_COUNT_INFO, currentIndex);
				break;
			case R.id.localshop_personal_left_countrecharge_layout:
				switchTabButton(TAB_COUNT_RECHARGE, currentIndex);
				break;
			case R.id.localshop_personal_left_buyrecord_layout:
				switchTabButton(TAB_BUY_RECORD, currentIndex);
				break;
			case R.id.localshop_personal_left_countchange_layout:
				switchTabButton(TAB_COUNT_CHANGE, currentIndex);
				break;
			default:;
			}
		}
	};

	/**
	 * Each button changes mCurrentOrderRecordNo before it requests data, so the page text built
	 * after the reply already shows the new page. A button does nothing when it would reload the
	 * page already shown, such as prev on page 1 or next on the last page.
	 */
	private OnClickListener paginationClickListenerForBuyRecord = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.localshop_personalcenter_firstpage_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentOrderRecordNo != 1) {
					mCurrentOrderRecordNo = 1;
					mGetOrderListAction.requestOrderList(
							String.valueOf(mCurrentOrderRecordNo),
							ORDER_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			case R.id.localshop_personalcenter_pre_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentOrderRecordNo != 1) {
					mCurrentOrderRecordNo--;
					mGetOrderListAction.requestOrderList(
							String.valueOf(mCurrentOrderRecordNo),
							ORDER_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			case R.id.localshop_personalcenter_next_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentOrderRecordNo != mTotalPageNo) {
					mCurrentOrderRecordNo++;
					mGetOrderListAction.requestOrderList(
							String.valueOf(mCurrentOrderRecordNo),
							ORDER_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			case R.id.localshop_personalcenter_lastpage_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentOrderRecordNo != mTotalPageNo) {
					mCurrentOrderRecordNo = mTotalPageNo;
					mGetOrderListAction.requestOrderList(
							String.valueOf(mCurrentOrderRecordNo),
							ORDER_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			}
		}
	};

	/**
	 * Same paging rules as the buy-record listener, but driving mCurrentAccountRecordNo against
	 * mTotalAccountPageNo and the account-change request.
	 */
	private OnClickListener paginationClickListenerForChangeRecord = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.localshop_personalcenter_firstpage_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentAccountRecordNo != 1) {
					mCurrentAccountRecordNo = 1;
					mGetAccountChangeListAction
							.requestAccountChangeList(String
									.valueOf(mCurrentAccountRecordNo),
									ACCOUNT_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			case R.id.localshop_personalcenter_pre_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentAccountRecordNo != 1) {
					mCurrentAccountRecordNo--;
					mGetAccountChangeListAction
							.requestAccountChangeList(String
									.valueOf(mCurrentAccountRecordNo),
									ACCOUNT_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			case R.id.localshop_personalcenter_next_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentAccountRecordNo != mTotalAccountPageNo) {
					mCurrentAccountRecordNo++;
					mGetAccountChangeListAction
							.requestAccountChangeList(String
									.valueOf(mCurrentAccountRecordNo),
									ACCOUNT_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			case R.id.localshop_personalcenter_lastpage_pagination:
				if (MessageUtil.checkNetwork(mContext, true)
						&& mCurrentAccountRecordNo != mTotalAccountPageNo) {
					mCurrentAccountRecordNo = mTotalAccountPageNo;
					mGetAccountChangeListAction
							.requestAccountChangeList(String
									.valueOf(mCurrentAccountRecordNo),
									ACCOUNT_PAGE_SIZE);
					mProgressDialog.show();
				}
				break;
			}
		}
	};

	/**
	 * The shared waiting dialog from the constructor; it is shown before each request, and
	 * showOrderRecord, showAccountChangeRecord and downLoadFreeIssueDirect dismiss it.
	 */
	AlertDialog mProgressDialog;
	
	/**
	 * One builder shared by both upgrade buttons; each tap overwrites its title, message and
	 * buttons before create().
	 */
	AlertDialog.Builder mBuilder;
	
	/**
	 * Leaves every field unset; the views, dialogs and actions exist only after the three-argument
	 * constructor has run.
	 */
	public PersonalCenter(){
		
	}

	/**
	 * mInflater has to be set before initView inflates the layout, and mProgressDialog and
	 * mBuilder have to exist before any listener wired in initView can fire; initData creates the
	 * actions those listeners call.
	 */
	public PersonalCenter(Context context,Handler handler,AlertDialog progressDialog){
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = handler;
		mProgressDialog = progressDialog;
		mBuilder = new AlertDialog.Builder(context);
		initData();
		initView();
	}
	
	/**
	 * 获取账户变更记录
	 */
	private void getAccountRecordInfo() {
		// Each call starts again from page 1, so reopening the tab drops whatever page the user
		// had reached.
		if (mGetAccountChangeListAction == null) {
			mGetAccountChangeListAction = new AccountChangeListAction(this);
		}

		// 从第一页开始
		mCurrentAccountRecordNo = 1;
		// 获取帐号变更记录数据
		mGetAccountChangeListAction.requestAccountChangeList(
				String.valueOf(mCurrentAccountRecordNo), ACCOUNT_PAGE_SIZE);
		// 显示等待账号变更记录的进度提示框
		mProgressDialog.show();
	}

	/**
	 * 获取订单信息
	 */
	private void getOrderRecordInfo() {
		// 获取订单列表
		if (mGetOrderListAction == null) {
			// initData does not create this action, so it first comes into being here; the
			// buy-record pagination listener relies on this tab having been opened at least once.
			mGetOrderListAction = new GetOrderListAction(this);
		}
		// 从第一页开始
		mCurrentOrderRecordNo = 1;
		// 向服务器发起订单数据请求
		mGetOrderListAction.requestOrderList(
				String.valueOf(mCurrentOrderRecordNo), ORDER_PAGE_SIZE);
		// 用于等待订单信息的页面
		mProgressDialog.show();
	}

	/**
	 * 获得字符串
	 */
	final String getSring(int id) {
		return mContext.getString(id);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// 从服务器获取账户信息
		mGetUserInfoAction.requestUserInfo();
		// 向服务器获取账户信息，弹出个进度提示框等待接收结果
		mProgressDialog.show();
	}

	/**
	 * 初始化显示账号变更记录界面
	 */
	private void initAccountChangeRecordView() {
		// These views are looked up inside mCountChangeLayout, so initLayoutView must find that
		// container before it calls this method.
		mAccountRecordListLayout = (LinearLayout) mCountChangeLayout
				.findViewById(R.id.localshop_personalcenter_countchange_tablist_layout);
		mAccountRecordListView = (ListView) mCountChangeLayout
				.findViewById(R.id.localshop_personalcenter_countchange_tablistview);
		mAccountRecordEmptyTextView = (TextView) mCountChangeLayout
				.findViewById(R.id.localshop_personalcenter_countchange_empty);
		mAccountRecordListView.setDividerHeight(0);

		// The pagination bar is added as a list footer, so it scrolls with the rows and belongs to
		// this list alone.
		mPaginationForCountChangeRecord = new PaginationView(mContext);
		mPaginationForCountChangeRecord
				.setOnClickListener(paginationClickListenerForChangeRecord);
		mAccountRecordListView.addFooterView(mPaginationForCountChangeRecord);
		// A transparent selector keeps tapped rows from being highlighted.
		mAccountRecordListView.setSelector(new ColorDrawable(0));
		// The list stays hidden until showAccountChangeRecord has data to put in it.
		mAccountRecordListLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化显示帐号信息按钮
	 */
	private void initCountInfoView() {
		// The upgrade section, whose visibility and that of its two buttons showUserInfo sets from
		// the account fields.
		mLocalshopPersonalCenterUpdate = (LinearLayout)mCountInfoLayout.findViewById(R.id.localshop_personal_center_update);
		mUpdateYear = (ImageButton)mCountInfoLayout.findViewById(R.id.localshop_personal_center_update_year);
		mUpdateMonth = (ImageButton)mCountInfoLayout.findViewById(R.id.localshop_personal_center_update_month);
		mCurrentPassword = (EditText) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_oldpassword_edittext);
		mNewPassword = (EditText) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_newpassword_edittext1);
		mNewPasswordConfirm = (EditText) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_newpassword_edittext2);
		mChangePasswordConfirm = (Button) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_change_password_confirm_button);

		mChangeCountPassword = (EditText) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_change_count_password_edittext);
		mChangeCount = (EditText) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_change_count_edittext);
		mChangeCountPassword.setTypeface(Typeface.SANS_SERIF);

		mChangeCountConfirm = (Button) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_change_count_confirm_button);
		mFindPasswordConfirm = (Button) mCountInfoLayout
				.findViewById(R.id.localshop_personcenter_find_password_confirm_button);
		mServerVersion = (TextView) mCountInfoLayout
				.findViewById(R.id.localshop_version_textview);
		mServerVersion.setVisibility(View.GONE);
		
		// The two upgrade buttons use separate listener classes, which reach back into this
		// object's builder, waiting dialog and upgrade action.
		mUpdateYear.setOnClickListener(new PersonalCenter$2(this));
		mUpdateMonth.setOnClickListener(new PersonalCenter$3(this));
		// The checks run in order: any empty field, new password equal to the current one, new
		// password differing from its confirmation, then a length under 6 for the current or new
		// password. The first failure shows its toast and stops. For example, current "abc123"
		// with new and confirm "abc1234" passes all four.
		mChangePasswordConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MessageUtil.checkNetwork(mContext, true))
					return;
				// These inputs are not trimmed, unlike the account-change inputs, so spaces count
				// toward length and toward equality.
				String currentPassword = mCurrentPassword.getText().toString();
				String newPassword = mNewPassword.getText().toString();
				String newPasswordConfirm = mNewPasswordConfirm.getText()
						.toString();
				if ("".equals(currentPassword) || currentPassword == null
						|| "".equals(newPassword) || newPassword == null
						|| "".equals(newPasswordConfirm)
						|| newPasswordConfirm == null) {
					Toast.makeText(mContext,
							R.string.localshop_register_info_error,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (currentPassword.equals(newPassword)) {
					Toast.makeText(mContext, R.string.password_same,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newPassword.equals(newPasswordConfirm)) {
					Toast.makeText(mContext, R.string.password_not_same,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (currentPassword.length() < 6 || newPassword.length() < 6) {
					Toast.makeText(mContext,
							R.string.input_passwordlength_tip,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 向服务器提交新旧密码修改请求
				mModPasswordAction.modifyPassword(currentPassword, newPassword);
				mProgressDialog.show();
			}
		});
		mChangeCountConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MessageUtil.checkNetwork(mContext, true))
					return;
				// Both inputs are trimmed before checking. The email needs word characters,
				// hyphens or dots before a single @, then a domain of word characters or hyphens,
				// then at least one dot followed by word characters.
				String password = mChangeCountPassword.getText().toString()
						.trim();
				String email = mChangeCount.getText().toString().trim();
				if (!email
						.matches("^[\\w\\-\\.]+@[\\w\\-]+(\\.\\w+)+$")) {
					Toast.makeText(mContext, R.string.emailinfoerror,
							Toast.LENGTH_SHORT).show();
					return;
				} else if (password.length() < 6) {
					Toast.makeText(mContext,
							R.string.input_passwordlength_tip,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 向服务器提交帐号修改请求
				mModAccountAction.modifyAccount(password, email);
				mProgressDialog.show();
			}
		});

		// Lost-password handling is delegated to FindPasswordClickListener, which is given this
		// object.
		mFindPasswordConfirm.setOnClickListener(new FindPasswordClickListener(this));
	}

	/**
	 * 初始化显示订单数据界面
	 */
	private void initOrderRecordView() {
		mOrderRecordListLayout = (LinearLayout) mOrderRecordLayout
				.findViewById(R.id.localshop_personalcenter_orderlist_tablist_layout);
		mOrderRecordListView = (ListView) mOrderRecordLayout
				.findViewById(R.id.localshop_personalcenter_orderlist_tablistview);
		// Same footer, selector and hidden-until-loaded setup as the change-record list, here
		// driven by paginationClickListenerForBuyRecord.
		mPaginationForBuyRecord = new PaginationView(mContext);
		mPaginationForBuyRecord
				.setOnClickListener(paginationClickListenerForBuyRecord);
		mOrderRecordListView.addFooterView(mPaginationForBuyRecord);
		mOrderRecordListView.setSelector(new ColorDrawable(0));
		mOrderRecordEmptyTextView = (TextView) mOrderRecordLayout
				.findViewById(R.id.localshop_personalcenter_orderrecord_empty);
		mOrderRecordListView.setDividerHeight(0);
		mOrderRecordListLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化充值界面
	 */
	private void initRechargeView() {
		mRechargeEditText = (EditText) mCountRechargeLayout
				.findViewById(R.id.localshop_personalcenter_countrecharge_exittext);

		mAlipayEditText = (EditText) mCountRechargeLayout
				.findViewById(R.id.localshop_personalcenter_countrecharge_alipay_exittext);

		mRechargeConfirmButton = (Button) mCountRechargeLayout
				.findViewById(R.id.localshop_personalcenter_recharge_confirm);

		mAlipayConfirmButton = (Button) mCountRechargeLayout
				.findViewById(R.id.localshop_personalcenter_recharge_alipay_confirm);
		mAlipayRadioGroup = (RadioGroup) mCountRechargeLayout
				.findViewById(R.id.localshop_personalcenter_countrecharge_alipay_radiogroup);
		// Returning false leaves the touch unconsumed, so the field still handles it as usual
		// after any checked preset has been cleared.
		mAlipayEditText.setOnTouchListener(new OnTouchListener() {
			// 手动输入金额时清除已选的金额
			public boolean onTouch(View v, MotionEvent event) {
				mAlipayRadioGroup.clearCheck();
				return false;
			}
		});

		// Choosing a preset empties the typed amount, so a newly picked preset is not mixed with
		// an earlier typed value.
		mAlipayRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// 清空输入框内容
						if (mAlipayRadioGroup == group) {
							mAlipayEditText.setText("");
						}
					}
				});

		// A card number must be exactly 12 ASCII letters or digits: "AB12CD34EF56" passes, while
		// an 11-character or hyphenated entry gets the format tip.
		mRechargeConfirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MessageUtil.checkNetwork(mContext, true))
					return;
				// 获取输入的充值卡号
				String cardNumber = mRechargeEditText.getText().toString()
						.trim();
				// 卡号为空时，出错提示
				if ("".equals(cardNumber) || cardNumber == null) {
					DownloadUtil
							.showToast(
									mContext.getString(R.string.localshop_personalcenter_count_recharge_emptycard_tips),
									mContext);
					return;
					// 卡号格式不匹配时，出错提示
				} else if (!"".equals(cardNumber) && cardNumber != null
						&& !cardNumber.matches("[0-9A-Za-z]{12}")) {
					DownloadUtil
							.showToast(
									mContext.getString(R.string.localshop_personalcenter_count_recharge_errorcard_tips),
									mContext);
					return;
				}
				// 向服务器提交充值卡充值请求
				mProgressDialog.show();
				// Here the waiting dialog goes up before the request; setData reports the reply
				// with what 10.
				mRechargeAction.recharge(cardNumber);
			}
		});
		// The payment-helper check runs before the network check, and the amount is read only when
		// both pass.
		mAlipayConfirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
						mContext);
				if (!mspHelper.detectMobile_sp()
						|| !MessageUtil.checkNetwork(mContext, true))
					return;
				String amount = mAlipayEditText.getText().toString().trim();
				// with nothing typed, the chosen preset amount is paid
				int checkedId = mAlipayRadioGroup.getCheckedRadioButtonId();
				// A typed amount always wins; the checked preset's label text is used only when
				// the field is empty. For example, an empty field with a preset labelled "50"
				// sends "50".
				if ("".equals(amount) && checkedId != -1) {
					amount = ((RadioButton) mAlipayRadioGroup.findViewById(checkedId)).getText().toString();
				}
				// An amount that parses to zero, such as "0" or "0.00", is rejected just like an
				// empty one.
				if ("".equals(amount) || amount == null
						|| Double.parseDouble(amount) == 0) {
					DownloadUtil.showToast(
							getSring(R.string.localshop_personalcenter_alipay_tip_null),
							mContext);
					return;
				}
				// 显示请求数据对话框
				mProgressDialog.show();
				// 向服务器请求该金额的支付宝订单信息
				mGetAlipayOrderInfoAction.requestOrderInfo(amount);
			}
		});
	}

	/**
	 * 初始化用户信息界面
	 */
	private void initUserView() {
		// These text views are looked up once here, and showUserInfo fills them after each
		// successful user-info reply.
		mCountTextView = (TextView) mCountInfoLayout
				.findViewById(R.id.localshop_personalcenter_userinfo_count_textview);
		mGroupTextView = (TextView) mCountInfoLayout
				.findViewById(R.id.localshop_personalcenter_userinfo_group_textview);
		mBalanceTextView = (TextView) mCountInfoLayout
				.findViewById(R.id.localshop_personalcenter_userinfo_balance_textview);
		mCreditTextView = (TextView) mCountInfoLayout
				.findViewById(R.id.localshop_personalcenter_userinfo_credit_textview);
		mCreditInfoTextView = (TextView) mCountInfoLayout
				.findViewById(R.id.localshop_personalcenter_userinfo_creditinfo_textview);
	}

	/**
	 * mProgress is set to null after dismiss, so a second call does nothing; any exception thrown
	 * by dismiss is printed and swallowed.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The total page count is a ceiling division of totalCount by the page size: 25 records at 10
	 * per page give 25 / 10 + 1 = 3, while 20 records give exactly 2. If totalCount fails to
	 * parse, the old total stays in place, which is -1 before any good parse.
	 */
	void constructAccountRecordPageNo() {
		try {
			int totalCount = Integer.parseInt(mAccountListInfo.totalCount);
			int pageSize = Integer.parseInt(ACCOUNT_PAGE_SIZE);
			if (totalCount % pageSize == 0) {
				mTotalAccountPageNo = totalCount / pageSize;
			} else {
				mTotalAccountPageNo = totalCount / pageSize + 1;
			}
		} catch (Exception e) {

		}
		// The page text reads current/total, such as "2/3".
		mPaginationForCountChangeRecord.setPageText(mCurrentAccountRecordNo
				+ "/" + mTotalAccountPageNo);

		// Buttons are greyed where moving is pointless: all four on a single page, first and prev
		// on page 1, next and last on the final page; the others turn black. Only the colour
		// changes; the page checks in the pagination listeners are what stop the clicks.
		if (mTotalAccountPageNo == 1) {
			mPaginationForCountChangeRecord.firstButton
					.setTextColor(Color.LTGRAY);
			mPaginationForCountChangeRecord.nextButton
					.setTextColor(Color.LTGRAY);
			mPaginationForCountChangeRecord.prevButton
					.setTextColor(Color.LTGRAY);
			mPaginationForCountChangeRecord.lastButton
					.setTextColor(Color.LTGRAY);
		} else {
			if (mCurrentAccountRecordNo == 1) {
				mPaginationForCountChangeRecord.firstButton
						.setTextColor(Color.LTGRAY);
				mPaginationForCountChangeRecord.prevButton
						.setTextColor(Color.LTGRAY);
			} else {
				mPaginationForCountChangeRecord.prevButton
						.setTextColor(Color.BLACK);
				mPaginationForCountChangeRecord.firstButton
						.setTextColor(Color.BLACK);
			}
			if (mCurrentAccountRecordNo == mTotalAccountPageNo) {
				mPaginationForCountChangeRecord.lastButton
						.setTextColor(Color.LTGRAY);
				mPaginationForCountChangeRecord.nextButton
						.setTextColor(Color.LTGRAY);
			} else {
				mPaginationForCountChangeRecord.nextButton
						.setTextColor(Color.BLACK);
				mPaginationForCountChangeRecord.lastButton
						.setTextColor(Color.BLACK);
			}

		}
	}

	/**
	 * Same ceiling division and button colouring as constructAccountRecordPageNo, applied to
	 * mTotalPageNo and the buy-record footer; for example, 31 orders give 31 / 10 + 1 = 4 pages.
	 */
	void constructOrderRecordPageNo() {
		try {
			int totalCount = Integer.parseInt(mOrderListInfo.totalCount);
			int pageSize = Integer.parseInt(ORDER_PAGE_SIZE);

			if (totalCount % pageSize == 0) {
				mTotalPageNo = totalCount / pageSize;
			} else {
				mTotalPageNo = totalCount / pageSize + 1;
			}
		} catch (Exception e) {

		}
		mPaginationForBuyRecord.setPageText(mCurrentOrderRecordNo + "/"
				+ mTotalPageNo);

		if (mTotalPageNo == 1) {
			mPaginationForBuyRecord.firstButton.setTextColor(Color.LTGRAY);
			mPaginationForBuyRecord.lastButton.setTextColor(Color.LTGRAY);
			mPaginationForBuyRecord.prevButton.setTextColor(Color.LTGRAY);
			mPaginationForBuyRecord.nextButton.setTextColor(Color.LTGRAY);
		} else {
			if (mCurrentOrderRecordNo == 1) {
				mPaginationForBuyRecord.firstButton.setTextColor(Color.LTGRAY);
				mPaginationForBuyRecord.prevButton.setTextColor(Color.LTGRAY);
			} else {
				mPaginationForBuyRecord.prevButton.setTextColor(Color.BLACK);
				mPaginationForBuyRecord.firstButton.setTextColor(Color.BLACK);
			}
			if (mCurrentOrderRecordNo == mTotalPageNo) {
				mPaginationForBuyRecord.lastButton.setTextColor(Color.LTGRAY);
				mPaginationForBuyRecord.nextButton.setTextColor(Color.LTGRAY);
			} else {
				mPaginationForBuyRecord.lastButton.setTextColor(Color.BLACK);
				mPaginationForBuyRecord.nextButton.setTextColor(Color.BLACK);
			}

		}
	}

	/**
	 * The waiting dialog is dismissed before the download starts on its own thread.
	 */
	void downLoadFreeIssueDirect(final String cerUrl, final String sxdUrl) {
		// setData returns on this path without posting a message, so the waiting dialog has to be
		// closed here.
		mProgressDialog.dismiss();
		// The download runs on a new thread and is given mHandler.
		new Thread(new Runnable() {
			public void run() {
				DownloadUtil.startDownload(cerUrl, sxdUrl, mContext, mHandler);
			}
		}).start();
	}

	/**
	 * Returns the inflated root; initView inflated it without a parent, so the caller must attach
	 * it.
	 */
	public ViewGroup getView() {
		return mShopBodyForPersonal;
	}

	/**
	 * Creates every action except GetOrderListAction, each with this object as its
	 * ResponseListener; getUserInfo and every form listener depend on these being built first.
	 */
	void initData() {
		mGetUserInfoAction = new GetUserInfoAction(this);

		mRechargeAction = new RechargeAction(this);

		mGetAlipayOrderInfoAction = new AlipayOrderInfoAction(this);

		mOrderFreeAction = new OrderFreeIssueByIdAction(this);

		mGetAccountChangeListAction = new AccountChangeListAction(this);

		mModPasswordAction = new ModPasswordAction(this);
		
		mModAccountAction = new ModAccountAction(this);
		
		mGetLostPasswdAction = new GetLostPasswdAction(this);
		
		mUpgradeAction = new UpgradeAction(this);
	}

	/**
	 * The four containers must be found before the init helpers below, because each helper looks
	 * up its child views inside one of them.
	 */
	void initLayoutView() {
		mOriginalShopView = new BookShopView(mContext);
		mCountInfoLayout = (ScrollView) mShopBodyForPersonal
				.findViewById(R.id.localshop_personalcenter_information_layout);
		mCountRechargeLayout = (ScrollView) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_count_recharge_layout);
		mOrderRecordLayout = (LinearLayout) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_buy_record_layout);
		mCountChangeLayout = (LinearLayout) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_count_change_layout);

		// 初始化用户信息界面
		initUserView();
		// 初始化充值界面
		initRechargeView();
		// 初始化购买记录界面
		initOrderRecordView();
		// 初始化帐号变更记录界面
		initAccountChangeRecordView();
		// 初始化帐号信息界面
		initCountInfoView();
	}

	/**
	 * Each tab cell gets mOnClickListener; the ImageView belonging to each tab is the marker that
	 * switchTabButton shows only for the selected tab.
	 */
	void initTabView() {
		mTabCountInfoLayout = (FrameLayout) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_countinfo_layout);
		mTabCountRechargeLayout = (FrameLayout) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_countrecharge_layout);
		mTabBuyRecordLayout = (FrameLayout) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_buyrecord_layout);
		mTabCountChangeLayout = (FrameLayout) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_countchange_layout);
		mImgCountInfo = (ImageView) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_countinfo);
		mImgCountRecharge = (ImageView) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_countrecharge);
		mImgBuyRecord = (ImageView) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_buyrecord);
		mImgCountChange = (ImageView) mShopBodyForPersonal
				.findViewById(R.id.localshop_personal_left_countchange);

		mTabCountInfoLayout.setOnClickListener(mOnClickListener);
		mTabCountRechargeLayout.setOnClickListener(mOnClickListener);
		mTabBuyRecordLayout.setOnClickListener(mOnClickListener);
		mTabCountChangeLayout.setOnClickListener(mOnClickListener);
	}

	/**
	 * Inflates the whole personal-center layout without a parent, then wires the content views
	 * before the tab column.
	 */
	void initView() {
		mShopBodyForPersonal = (ViewGroup) mInflater.inflate(R.layout.localshop_body_personalcenter, null);
		initLayoutView();
		initTabView();
	}

	/**
	 * True only for a recharge reply whose code is "5004"; with no reply stored it returns false.
	 */
	boolean isCardUsed() {
		if (mRechargeInfo == null) {
			return false;
		}
		if ("5004".equals(mRechargeInfo.code)) {
			return true;
		}

		return false;
	}

	
	/**
	 * True only when the lost-password reply's resultCode is "1"; a missing reply or result gives
	 * false.
	 */
	boolean isGetLostPasswdSuccess(){
		if(mGetLostPasswdInfo == null || mGetLostPasswdInfo.result == null){
			return false;
		}
		if("1".equals(mGetLostPasswdInfo.result.resultCode)){
			return true;
		}
		return false;
	}
	/**
	 * Needs a reply, an alipayModel and a true success flag; pay reads alipayModel.orderInfo, so
	 * pay should be called only after this returns true.
	 */
	boolean isGetOrderInfoSuccess() {
		if (mAlipayInfo == null || mAlipayInfo.alipayModel == null
				|| !mAlipayInfo.success) {
			return false;
		}
		return true;
	}

	/**
	 * Success needs a reply, its userModel and its success flag; showUserInfo then reads userModel
	 * fields without checking them again.
	 */
	boolean isGetUserInfoSuccess() {
		if (mUserInfo == null || mUserInfo.userModel == null || !mUserInfo.success) {
			return false;
		}
		return true;
	}
	
	/**
	 * isModAccEmailExist and isModAccPassRight read the same accountStatus field and differ only
	 * in the value they accept: "1" here and "4" below.
	 */
	boolean isModAccEmailExist(){
		if(mModAccountInfo == null || mModAccountInfo.result == null){
			return false;
		}
		if("1".equals(mModAccountInfo.result.accountStatus)){
			return true;
		}
		return false;
	}
	boolean isModAccPassRight(){
		if(mModAccountInfo == null || mModAccountInfo.result == null){
			return false;
		}
		if("4".equals(mModAccountInfo.result.accountStatus)){
			return true;
		}
		return false;
	}
	/**
	 * On success this check also clears both account inputs and their focus, so it changes the
	 * form as well as answering.
	 */
	boolean isModAccountSuccess() {
		if (mModAccountInfo == null || mModAccountInfo.result == null) {
			return false;
		}
		if ("1".equals(mModAccountInfo.result.resultCode)) {
			mChangeCountPassword.setText("");
			mChangeCountPassword.clearFocus();
			mChangeCount.setText("");
			mChangeCount.clearFocus();
			return true;
		}
		return false;
	}

	/**
	 * True only when passwordStatus is "2"; a null reply or result gives false.
	 */
	boolean isModPassRight() {
		if (mModPasswordInfo == null || mModPasswordInfo.result == null) {
			return false;
		}
		if ("2".equals(mModPasswordInfo.result.passwordStatus)) {
			return true;
		}
		return false;
	}

	/**
	 * As in isModAccountSuccess, a resultCode of "1" also empties and unfocuses all three password
	 * fields.
	 */
	boolean isModPasswordSuccess() {
		if (mModPasswordInfo == null || mModPasswordInfo.result == null) {
			return false;
		}
		if ("1".equals(mModPasswordInfo.result.resultCode)) {
			mCurrentPassword.setText("");
			mCurrentPassword.clearFocus();
			mNewPassword.setText("");
			mNewPassword.clearFocus();
			mNewPasswordConfirm.setText("");
			mNewPasswordConfirm.clearFocus();
			return true;
		}
		return false;
	}

	/**
	 * 检测是否支付成功
	 */
	public boolean isPaySucc(String strRet) {
		// Cuts two values out of the result string using markers: the text after "resultStatus={"
		// up to "};memo=", and the text after success=" up to "&sign_type=. For
		// ...resultStatus={9000};memo=...success="true"&sign_type=... this gives "9000" and
		// "true", the only pair that is accepted. Any exception, such as one from a null string,
		// is printed and the method returns false.
		try {
			mTradeStatus = "resultStatus={";
			mTradeStatus = strRet.substring(strRet.indexOf("resultStatus=")
					+ mTradeStatus.length(), strRet.indexOf("};memo="));
			// 获得合作方返回的支付是否成功
			mTradeSuccess = "success=\"";
			mTradeSuccess = strRet.substring(strRet.indexOf("success=")
					+ mTradeSuccess.length(), strRet.indexOf("\"&sign_type="));

			// A successful payment also clears the preset choice and the amount field, ready for
			// the next payment.
			if (mTradeStatus.equals("9000") && mTradeSuccess.equals("true")) {
				mAlipayRadioGroup.clearCheck();
				mAlipayEditText.setText("");
				mAlipayEditText.clearFocus();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Needs a reply with info, a non-empty totalMoney and a true success flag; only on success is
	 * the card field emptied.
	 */
	boolean isRechargeSuceess() {
		if (mRechargeInfo == null || mRechargeInfo.info == null
				|| mRechargeInfo.info.totalMoney.equals("")
				|| !mRechargeInfo.success) {
			return false;
		}
		mRechargeEditText.setText("");
		mRechargeEditText.clearFocus();
		return true;
	}

	/**
	 * Success here means info.success equals the string "1"; a missing reply or info gives false.
	 */
	boolean isUpgradeSuccess(){
		if(mUpgradeInfo == null || mUpgradeInfo.info == null){
			return false;
		}
		if("1".equals(mUpgradeInfo.info.success)){
			return true;
		}
		return false;
	}
	
	/**
	 * resultCode is compared only when a userModel exists; with no reply stored the method returns
	 * false, so switchTabButton does not re-request.
	 */
	boolean isUserUnRegistered() {
		if (mUserInfo == null || mUserInfo.userModel == null) {
			return false;
		}
		if (mUserInfo.userModel.resultCode.equals(ERROR_CODE_UNREGISTERED)) {
			return true;
		}
		return false;

	}

	/**
	 * 处理支付
	 */
	public void pay() {
		// Rewrites the stored orderInfo in place, turning "&quot" into a double quote and "&amp"
		// into "/&", and then hands it to MobileSecurePayer together with mHandler. If pay returns
		// true, any earlier payment dialog is closed and a new one is kept in mProgress. Any
		// exception, including one from a null mAlipayInfo, shows the remote-call-failed toast.
		try {
			MobileSecurePayer msp = new MobileSecurePayer();
			mAlipayInfo.alipayModel.orderInfo = mAlipayInfo.alipayModel.orderInfo
					.replaceAll("&quot", "\"");
			mAlipayInfo.alipayModel.orderInfo = mAlipayInfo.alipayModel.orderInfo
					.replaceAll("&amp", "/&");
			boolean bRet = msp.pay(mAlipayInfo.alipayModel.orderInfo, mHandler,
					51, mContext);
			if (bRet) {// 显示等待框
				closeProgress();
				mProgress = BaseHelper
						.showProgress(
								mContext,
								null,
								mContext.getString(R.string.localshop_personalcenter_alipay_paying),
								false, true);
			}
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps each action name to a what code for mHandler: 4 for user info (only when the reply is
	 * OK and non-null, otherwise 0), 10 recharge, 11 order list, 12 account changes, 13 password,
	 * 14 account, 15 lost password, 16 upgrade, 19 payment order info; an unknown action sends 0.
	 * A non-OK or null reply sets the stored field to null, except for user info, which keeps its
	 * old value.
	 */
	@Override
	public void setData(int statusCode, Object data, String action) {
		// A fresh Message is built for each call; what starts at 0, the value left for failures
		// and unknown actions.
		Message msg = new Message();

		msg.what = 0;
		if (action.equals("GET_USERINFO_ACTION")) {
			if (HttpStatus.SC_OK == statusCode && null != data) {
				try {
					mUserInfo = (UserInfo) data;
					msg.what = 4;
				} catch (Exception e) {
					
				}
			}
		} else if (action.equals("LOCALSHOP_PERSONALCENTER_RECHARGE_ACTION")) {
			// what is set before the status check, so the handler hears about failed recharges
			// too, with mRechargeInfo set to null.
			msg.what = 10;
			if (HttpStatus.SC_OK == statusCode && null != data) {
				try {
					mRechargeInfo = (RechargeCardResult) data;
				} catch (Exception e) {
					mRechargeInfo = null;
				}
			} else {
				mRechargeInfo = null;
			}
		} else if (action.equals("LOCALSHOP_PERSONALCENTER_GETORDERLIST_ACTION")) {
			msg.what = 11;
			if (HttpStatus.SC_OK == statusCode && null != data) {
				try {
					mOrderListInfo = (OrderListInfo) data;
				} catch (Exception e) {
				}
			} else {
				mOrderListInfo = null;
			}
		} else if (action.equals("LOCALSHOP_BOOKDETAIL_ORDER_FREEISSUE_ACTION")) {
			// Returns before sendMessage: a granted free issue reply sends no message and goes
			// straight to the download; a failed one sends what 0, the error tip.
			mOrderInfo = (OrderInfo) data;
			if (mOrderInfo != null && mOrderInfo.result != null) {
				downLoadFreeIssueDirect(mOrderInfo.result.cerUrl,
						mOrderInfo.result.sxdUrl);
				return;
			}
		} else if (action.equals("LOCALSHOP_PERSONALCENTER_GETACCOUNTCHANGELIST_ACTION")) {
			msg.what = 12;
			if (HttpStatus.SC_OK == statusCode && null != data) {
				try {
					mAccountListInfo = (AccountListInfo) data;
				} catch (Exception e) {
				}
			} else {
				mAccountListInfo = null;
			}
		} else if (action.equals("LOCALSHOP_PERSONALCENTER_MOD_PASSWORD_ACTION")) {
			msg.what = 13;
			if (HttpStatus.SC_OK == statusCode && null != data) {
				try {
					mModPasswordInfo = (ModPasswordInfo) data;
				} catch (Exception e) {
				}
			} else {
				mModPasswordInfo = null;
			}
		} else if (action.equals("LOCALSHOP_PERSONALCENTER_MOD_ACCOUNT_ACTION")) {
			// getUserInfo runs before this reply is stored, so a second request and the waiting
			// dialog start whatever this reply says.
			msg.what = 14;
			// 修改帐号后，重新获取用户信息
			getUserInfo();
			if (HttpStatus.SC_OK == statusCode && null != data) {
				try {
					mModAccountInfo = (ModAccountInfo) data;
				} catch (Exception e) {
				}
			} else {
				mModAccountInfo = null;
			}
		} else if(action.equals("LOCALSHOP_PERSONALCENTER_GET_LOST_PASSWD_ACTION")){
			msg.what = 15;
			if(HttpStatus.SC_OK == statusCode && null != data){
				try{
					mGetLostPasswdInfo = (LostPasswdInfo)data;
				}catch(Exception e){
					
				}
			}else{
				mGetLostPasswdInfo = null;
			}
		} else if(action.equals("LOCALSHOP_PERSONALCENTER_UPGRADE_ACTION")){
			// As with the account change, user info is requested again first, even when the
			// upgrade failed.
			msg.what = 16;
			//升级后，重新获取用户信息
			getUserInfo();
			if(HttpStatus.SC_OK == statusCode && null != data){
				try{
					mUpgradeInfo = (UpgradeInfo)data;
				}catch(Exception e){
					
				}
			}else{
				mUpgradeInfo = null;
			}
		} else if (action.equals("LOCALSHOP_PERSONALCENTER_GET_ORDERINFO_ACTION")) {
			msg.what = 19;
			if (HttpStatus.SC_OK == statusCode && null != data) {
				try {
					mAlipayInfo = (AlipayInfo) data;
				} catch (Exception e) {
				}
			} else {
				mAlipayInfo = null;
			}
		}
		// Reached by every branch except a free-issue reply that carries a result.
		mHandler.sendMessage(msg);
	}

	/**
	 * 当点击购买记录具体某一页对应的下载按钮时触发此警告框提示
	 */
	@Override
	public void setPosition(final int position) {
		// Reuses the order dialog layout as a download confirmation: the download-type choice and
		// the order tips are hidden, and the title becomes the download column name.
		final OrderDialog dialog = new OrderDialog(mContext);
		View view = dialog.getContentView();
		TextView orderTitle = (TextView) view
				.findViewById(R.id.localshop_boodetail_order_title);

		LinearLayout downTypeGroup = (LinearLayout) view
				.findViewById(R.id.downtypegroup);
		downTypeGroup.setVisibility(View.GONE);
		TextView orderTipsView = (TextView) view
				.findViewById(R.id.localshop_boodetail_order_tips);
		orderTipsView.setVisibility(View.GONE);
		orderTitle.setText(R.string.localshop_personalcenter_orderrecord_rowtitle_download);
		TextView downTypeTips = (TextView) view
				.findViewById(R.id.localshop_boodetail_downtype_tips);
		// position - 1 matches the rows built in showOrderRecord, where row 0 is the header and
		// item i sits at row i + 1; position 1 therefore reads items index 0.
		downTypeTips	.setText(new StringBuffer()
								.append(mContext.getString(R.string.localshop_bookdetail_download_tips_prefix))
								.append(((OrderItem) mOrderListInfo.items.get(position- 1)).bookName)
								.append(((OrderItem) mOrderListInfo.items.get(position- 1)).fileSize).toString());
		Button orderDialogConfirm = (Button) view
				.findViewById(R.id.localshop_boodetail_order_dialog_confirm);
		Button orderDialogCancle = (Button) view
				.findViewById(R.id.localshop_boodetail_order_dialog_cancel);

		orderDialogConfirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!MessageUtil.checkNetwork(mContext, true))
					return;
				// The waiting dialog opens before the request and this dialog closes after it;
				// mOrderFreeAction was built with this object as its listener, and setData's
				// free-issue branch starts the download when the reply carries a result.
				mProgressDialog.show();
				mOrderFreeAction
						.orderFreeIssueById(((OrderItem) mOrderListInfo.items.get(position - 1)).orderId);
				dialog.dismiss();
			}
		});

		orderDialogCancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	void showAccountChangeRecord() {
		// A missing reply, a missing record list or a totalCount of "0" each show the empty text
		// and close the waiting dialog, leaving the list and page counts untouched.
		if (mAccountListInfo == null || mAccountListInfo.records == null
				|| mAccountListInfo.totalCount.equals("0")) {
			mAccountRecordListLayout.setVisibility(View.GONE);
			mAccountRecordEmptyTextView.setVisibility(View.VISIBLE);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			return;
		}
		// Page numbers are refreshed only when there is data to show.
		constructAccountRecordPageNo();
		// 账号变更数据
		ArrayList<RecordRow> al = new ArrayList<RecordRow>();
		// 构造表头数据（单元格类型 0：文字）
		TableCell[] rowTitle = new TableCell[3];
		// Row 0 is the header built from mAccountRecordRowTitleArrays; each record then adds one
		// all-text row of time, name and balance.
		for (int i = 0; i < rowTitle.length; i++) {
			rowTitle[i] = new TableCell(mContext.getString(mAccountRecordRowTitleArrays[i]),
					0);
		}
		al.add(new RecordRow(rowTitle));

		for (AccountRecordItem item : (ArrayList<AccountRecordItem>) mAccountListInfo.records) {
			TableCell[] cells = new TableCell[3];
			cells[0] = new TableCell(item.time, 0);
			cells[1] = new TableCell(item.name, 0);
			cells[2] = new TableCell(item.balance, 0);
			al.add(new RecordRow(cells));
		}
		RecordAdapter ra = new RecordAdapter(mContext, al, this);
		mAccountRecordListView.setAdapter(ra);
		// The isShowing check skips dismiss when the waiting dialog has already been closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mAccountRecordListLayout.setVisibility(View.VISIBLE);
		mAccountRecordEmptyTextView.setVisibility(View.GONE);

	}

	/**
	 * Uses the same empty rule as showAccountChangeRecord, applied to mOrderListInfo.items.
	 */
	void showOrderRecord() {
		if (mOrderListInfo == null || mOrderListInfo.items == null
				|| mOrderListInfo.totalCount.equals("0")) {
			mOrderRecordListLayout.setVisibility(View.GONE);
			mOrderRecordEmptyTextView.setVisibility(View.VISIBLE);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			return;
		}
		constructOrderRecordPageNo();

		ArrayList<RecordRow> rows = new ArrayList<RecordRow>();
		// 构造表头（单元格类型 0：文字，1：图片）
		TableCell[] rowTitle = new TableCell[3];

		for (int i = 0; i < rowTitle.length; i++) {
			rowTitle[i] = new TableCell(mContext.getString(mOrderRecordRowTitleArrays[i]),
					0);
		}
		rows.add(new RecordRow(rowTitle));

		// Each order row holds the book name and the file size as text cells (type 0) and a
		// download image cell (type 1); the adapter is given this object, whose setPosition builds
		// the download dialog.
		for (OrderItem item : (ArrayList<OrderItem>) mOrderListInfo.items) {
			TableCell[] cells = new TableCell[3];
			cells[0] = new TableCell(item.bookName, 0);
			cells[1] = new TableCell(item.fileSize, 0);
			cells[2] = new TableCell(R.drawable.localshop_orderrecord_download,
					1);
			rows.add(new RecordRow(cells));
		}
		RecordAdapter ra = new RecordAdapter(mContext, rows, this);
		mOrderRecordListView.setAdapter(ra);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mOrderRecordListLayout.setVisibility(View.VISIBLE);
		mOrderRecordEmptyTextView.setVisibility(View.GONE);
	}

	/**
	 * Fills the account tab from mUserInfo.userModel and stores the email under "userEmail" in the
	 * default shared preferences. Everything runs inside one try, so a missing field or a bad
	 * number stops the fill at that point and leaves the views updated so far as they are.
	 */
	public void showUserInfo() {
		try {
			SharedPreferences mSharedPreferences =  PreferenceManager.getDefaultSharedPreferences(mContext);
			Editor mEditor = mSharedPreferences.edit();
			if (mSharedPreferences.getString("userEmail", null) == null
					|| mSharedPreferences.getString("userEmail", null) != mUserInfo.userModel.email) {
				mEditor.putString("userEmail", mUserInfo.userModel.email);
			}
			mEditor.commit();

			StringBuffer buf = new StringBuffer();
			buf.append(getSring(R.string.localshop_personalcenter_count_text));
			buf.append(mUserInfo.userModel.email);
			mCountTextView.setText(buf.toString());

			buf.delete(0, buf.length());
			buf.append(getSring(R.string.localshop_personalcenter_group_text));
			// The first matching rule wins: accountType "2" hides the upgrade section; otherwise
			// an upgradeFlag of "1" or an upgradeMonth of "0" shows both buttons, an upgradeMonth
			// of "1" shows only the year button, and "12" hides the section. Any other value
			// leaves the visibility unchanged.
			if(mUserInfo.userModel.accountType.equals("2")){
				mLocalshopPersonalCenterUpdate.setVisibility(View.GONE);				
			}else if(!mUserInfo.userModel.accountType.equals("2") && mUserInfo.userModel.upgradeFlag.equals("1")){
				mLocalshopPersonalCenterUpdate.setVisibility(View.VISIBLE);				
				mUpdateYear.setVisibility(View.VISIBLE);
				mUpdateMonth.setVisibility(View.VISIBLE);
			}else if(!mUserInfo.userModel.accountType.equals("2") && !mUserInfo.userModel.upgradeFlag.equals("1") && mUserInfo.userModel.upgradeMonth.equals("0")){
				mLocalshopPersonalCenterUpdate.setVisibility(View.VISIBLE);				
				mUpdateYear.setVisibility(View.VISIBLE);
				mUpdateMonth.setVisibility(View.VISIBLE);
			}else if(!mUserInfo.userModel.accountType.equals("2") && !mUserInfo.userModel.upgradeFlag.equals("1") && mUserInfo.userModel.upgradeMonth.equals("1")){
				mLocalshopPersonalCenterUpdate.setVisibility(View.VISIBLE);
				mUpdateYear.setVisibility(View.VISIBLE);
				mUpdateMonth.setVisibility(View.GONE);
				
			}else if(!mUserInfo.userModel.accountType.equals("2") && !mUserInfo.userModel.upgradeFlag.equals("1") && mUserInfo.userModel.upgradeMonth.equals("12")){
				mLocalshopPersonalCenterUpdate.setVisibility(View.GONE);
			}
			buf.append(mUserInfo.userModel.groupName);
			// The credit tip is appended to the group text only when accountType is not "2",
			// upgradeFlag is not "1" and upgradeMonth is not "0".
			if(!mUserInfo.userModel.accountType.equals("2") && !mUserInfo.userModel.upgradeFlag.equals("1") && !mUserInfo.userModel.upgradeMonth.equals("0")){
				buf.append(getSring(R.string.localshop_personalcenter_creditinfo_tip04));
				buf.append(mUserInfo.userModel.creditTip);
			}
			mGroupTextView.setText(buf.toString());
			buf.delete(0, buf.length());

			// Thousands separators are stripped and the result is written back into the model, so
			// "1,234.50" becomes "1234.50"; an empty value is shown as "0.00".
			mUserInfo.userModel.balance = mUserInfo.userModel.balance
					.replaceAll(",", "");
			buf.append(getSring(R.string.localshop_personalcenter_balance_text));
			if ("".equals(mUserInfo.userModel.balance)
					|| mUserInfo.userModel.balance == null) {
				buf.append("0.00");
			} else {
				buf.append(mUserInfo.userModel.balance);
			}
			mBalanceTextView.setText(buf.toString());
			buf.delete(0, buf.length());

			mUserInfo.userModel.credit = mUserInfo.userModel.credit.replaceAll(
					",", "");
			buf.append(getSring(R.string.localshop_personalcenter_credit_text));
			if ("".equals(mUserInfo.userModel.credit)
					|| mUserInfo.userModel.credit == null) {
				buf.append("0.00");
			} else {
				buf.append(mUserInfo.userModel.credit);
			}
			mCreditTextView.setText(buf.toString());
			buf.delete(0, buf.length());

			buf.append(getSring(R.string.localshop_personalcenter_creditinfo_text));
			// Remaining credit is creditLimit minus creditUsed, parsed as integers, so 100 and 30
			// give 70; the other account cases show a fixed tip instead.
			if (mUserInfo.userModel.accountType.equals("2") || mUserInfo.userModel.upgradeFlag.equals("1") || mUserInfo.userModel.upgradeMonth.equals("0")) {
				buf.append(getSring(R.string.localshop_personalcenter_creditinfo_tip05));
			} else {
				buf.append(getSring(R.string.localshop_personalcenter_creditinfo_tip01));
				buf.append(mUserInfo.userModel.creditUsed);
				buf.append(getSring(R.string.localshop_personalcenter_creditinfo_tip02));
				buf.append(Integer.parseInt(mUserInfo.userModel.creditLimit)
						- Integer.parseInt(mUserInfo.userModel.creditUsed));
				buf.append(getSring(R.string.localshop_personalcenter_creditinfo_tip03));
			}
			mCreditInfoTextView.setText(buf.toString());
			buf.delete(0, buf.length());

			// Shows the fixed app version next to the server's version, and only now makes the
			// version line visible.
			buf.append(getSring(R.string.localshop_api_version_app)).append("1.2")
				.append(getSring(R.string.localshop_api_version_server))
				.append(mUserInfo.userModel.serverVersion);
			mServerVersion.setText(buf.toString());
			mServerVersion.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the user is flagged unregistered, user info is requested first. Anything else happens
	 * only on a change of tab: currentIndex is updated, the chosen case fetches data where it
	 * needs to (info, buy records and account changes do; recharge does not), and it shows its
	 * container, marker image and selected background while the other three are reset. Because
	 * currentIndex starts at 0, the first tap on any tab always switches.
	 */
	protected void switchTabButton(int index, int oldIndex) {
		if (isUserUnRegistered()) {
			getUserInfo();
		}

		if (index != oldIndex) {
			currentIndex = index;
			switch (index) {
			case TAB_COUNT_INFO:
				getUserInfo();
				mOriginalShopView.setVisibility(View.GONE);
				mCountInfoLayout.setVisibility(View.VISIBLE);
				mCountRechargeLayout.setVisibility(View.GONE);
				mOrderRecordLayout.setVisibility(View.GONE);
				mCountChangeLayout.setVisibility(View.GONE);

				mImgCountInfo.setVisibility(View.VISIBLE);
				mImgCountRecharge.setVisibility(View.GONE);
				mImgBuyRecord.setVisibility(View.GONE);
				mImgCountChange.setVisibility(View.GONE);

				mTabCountInfoLayout.setBackgroundResource(tabSelectBgRes);
				mTabCountRechargeLayout
						.setBackgroundResource(tabUnSelectBgRes);
				mTabBuyRecordLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabCountChangeLayout.setBackgroundResource(tabUnSelectBgRes);
				break;
			case TAB_COUNT_RECHARGE:
				// The recharge tab fetches nothing; its forms send requests only when their
				// confirm buttons are pressed.
				mOriginalShopView.setVisibility(View.GONE);
				mCountInfoLayout.setVisibility(View.GONE);
				mCountRechargeLayout.setVisibility(View.VISIBLE);
				mOrderRecordLayout.setVisibility(View.GONE);
				mCountChangeLayout.setVisibility(View.GONE);

				mImgCountInfo.setVisibility(View.GONE);
				mImgCountRecharge.setVisibility(View.VISIBLE);
				mImgBuyRecord.setVisibility(View.GONE);
				mImgCountChange.setVisibility(View.GONE);

				mTabCountInfoLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabCountRechargeLayout.setBackgroundResource(tabSelectBgRes);
				mTabBuyRecordLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabCountChangeLayout.setBackgroundResource(tabUnSelectBgRes);
				break;

			case TAB_BUY_RECORD:
				// 显示订单列表
				getOrderRecordInfo();
				mOriginalShopView.setVisibility(View.GONE);
				mCountInfoLayout.setVisibility(View.GONE);
				mCountRechargeLayout.setVisibility(View.GONE);
				mOrderRecordLayout.setVisibility(View.VISIBLE);
				mCountChangeLayout.setVisibility(View.GONE);

				mImgCountInfo.setVisibility(View.GONE);
				mImgCountRecharge.setVisibility(View.GONE);
				mImgBuyRecord.setVisibility(View.VISIBLE);
				mImgCountChange.setVisibility(View.GONE);

				mTabCountInfoLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabCountRechargeLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabBuyRecordLayout.setBackgroundResource(tabSelectBgRes);
				mTabCountChangeLayout.setBackgroundResource(tabUnSelectBgRes);
				break;

			case TAB_COUNT_CHANGE:
				// 获取帐号变更记录
				getAccountRecordInfo();
				mOriginalShopView.setVisibility(View.GONE);
				mCountInfoLayout.setVisibility(View.GONE);
				mCountRechargeLayout.setVisibility(View.GONE);
				mOrderRecordLayout.setVisibility(View.GONE);
				mCountChangeLayout.setVisibility(View.VISIBLE);

				mImgCountInfo.setVisibility(View.GONE);
				mImgCountRecharge.setVisibility(View.GONE);
				mImgBuyRecord.setVisibility(View.GONE);
				mImgCountChange.setVisibility(View.VISIBLE);

				mTabCountInfoLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabCountRechargeLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabBuyRecordLayout.setBackgroundResource(tabUnSelectBgRes);
				mTabCountChangeLayout.setBackgroundResource(tabSelectBgRes);
				break;
			default:
			}
		}
	}

}
