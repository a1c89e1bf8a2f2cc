/*
 * A search is started by getIssueListBySearch, which records the keyword and page before sending
 * the request. The reply reaches setData, which only keeps it in mResult and posts a message, so
 * showSearchResult must be called after that message to add the hits to the grid. mIssues,
 * mGridData and the adapter's cover addresses grow together, index for index, and the pull
 * listener uses mIssues.size() against mTotal to decide whether a further page exists.
 */
package com.dalralio.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralio.R;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookstore.action.IssueListBySearchAction;
import com.dalralio.bookstore.adapter.BookGridAdapter;
import com.dalralio.bookstore.cache.CachePath;
import com.dalralio.bookstore.listener.ResponseListener;
import com.dalralio.bookstore.model.IssueItem;
import com.dalralio.bookstore.model.IssueListInfo;
import com.dalralio.bookstore.view.PullToRefreshBase;
import com.dalralio.bookstore.view.PullToRefreshGridView;
import com.dalralio.pdfreader.MessageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's search page: asks the server for the issues matching a keyword and shows them in a grid; a click opens
 * the issue's details; a pull up past the end loads the next page. Replies go to the store page's handler as
 * SHOW_SEARCH_ISSUELIST, or SHOW_ERROR_TIPS; SHOW_BOOKLIST_EMPTY past the last page.
 */
public class SearchPageView implements ResponseListener {
	/** Request type of a keyword search in the issue list API. */
	static final String SEARCH_TYPE = "0x105";
	/**
	 * 30 hits are asked for per request, sent as text as the request API takes it.
	 */
	static final String PAGE_SIZE = "30";

	private final Activity mContext;
	private final Handler mHandler;
	private final ViewGroup mView;
	private final PullToRefreshGridView mPullGridView;
	private final GridView mGridView;
	private final TextView mEmptyView;
	private final BookGridAdapter mAdapter;
	/**
	 * One name and time map per hit, in the same order as mIssues, so grid position pos is also
	 * mIssues.get(pos).
	 */
	private final List mGridData = new ArrayList();
	private final IssueListBySearchAction mSearchAction;
	/**
	 * The last successful reply that is not yet shown; set by setData and cleared by
	 * showSearchResult.
	 */
	private IssueListInfo mResult;
	private ArrayList<IssueItem> mIssues = new ArrayList<IssueItem>();
	/**
	 * Page of the latest request; 1 marks a fresh search, whose results replace the old ones.
	 */
	private int mPageNo = 1;
	private String mKey;
	/**
	 * Total number of hits reported by the server; 0 until the first reply is shown.
	 */
	private int mTotal;

	public SearchPageView(Activity context, Handler handler, AlertDialog progressDialog) {
		mContext = context;
		mHandler = handler;
		mSearchAction = new IssueListBySearchAction(this);
		mView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.localshop_body_search, null);
		mPullGridView = (PullToRefreshGridView) mView.findViewById(R.id.localshop_search_gridview);
		mGridView = mPullGridView.getRefreshableView();
		mEmptyView = (TextView) mView.findViewById(R.id.localshop_search_empty);
		mAdapter = new BookGridAdapter(context, mGridData, new String[] { "name", "time" }, new int[] { R.id.gridbook_item_name_text,
				R.id.gridbook_item_time_text }, CachePath.coversPath);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int pos, long id) {
				if (MessageUtil.checkNetwork(mContext, true)) {
					// pos is valid here because mIssues and mGridData are filled in step.
					IssueItem issue = mIssues.get(pos);
					Intent bookDetail = new Intent(mContext, BookDetailActivity.class);
					bookDetail.putExtra("bookName", issue.name);
					bookDetail.putExtra("bookId", issue.id);
					bookDetail.putExtra("picUrl", issue.coverUrl);
					// Same cache file name that BookGridAdapter uses for this cover, so the
					// details page can find the cover that was already saved.
					bookDetail.putExtra("imagePath", CachePath.coversPath + ActivationUtil.toFileName(issue.coverUrl));
					mContext.startActivity(bookDetail);
				}
			}
		});
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// For example, with a total of 75 and 60 shown, page 3 is requested; with 75
				// shown, the refresh is ended and the end of the list is reported.
				if (mIssues.size() >= mTotal) {
					// No request is made in this case, so the indicator must be stopped here;
					// showSearchResult will not run to stop it.
					mPullGridView.onRefreshComplete();
					mHandler.sendEmptyMessage(ShopViewLocal.SHOW_BOOKLIST_EMPTY);
				} else if (MessageUtil.checkNetwork(mContext, true)) {
					getIssueListBySearch(mKey, String.valueOf(mPageNo + 1));
				}
			}
		});
	}

	public ViewGroup getView() {
		return mView;
	}

	public void setColumnsNumber(int columns) {
		mGridView.setNumColumns(columns);
	}

	public void getIssueListBySearch(String key, String pageNo) {
		mKey = key;
		// The page is parsed before the request, so text that is not a number throws before
		// anything is sent.
		mPageNo = Integer.parseInt(pageNo);
		mSearchAction.requestSearchIssueList(SEARCH_TYPE, key, pageNo, PAGE_SIZE);
	}

	public void cancelSearchAction() {
		mSearchAction.cancel();
	}

	public boolean isSearchResultShown() {
		return mView.isShown();
	}

	/**
	 * Shows the hits of the last reply, after those of the earlier pages.
	 */
	public void showSearchResult() {
		// Returns when there is no pending reply, so a repeated call adds nothing.
		if (mResult == null) return;
		// Page 1 replaces the earlier hits; later pages append to them.
		if (mPageNo == 1) clearSearchUnUsedData();
		mTotal = Integer.parseInt(mResult.total);
		for (IssueItem issue : mResult.issues) {
			Map item = new HashMap();
			item.put("name", issue.name);
			item.put("time", issue.publishTime);
			// The cover is keyed by the index the hit is about to get: the third hit of page two,
			// with 30 already shown, is index 32.
			mAdapter.setImageUrl(mIssues.size(), issue.coverUrl);
			mGridData.add(item);
			mIssues.add(issue);
		}
		// Cleared so the same reply is never appended twice.
		mResult = null;
		mPullGridView.onRefreshComplete();
		// The empty text shows only when the search found nothing at all.
		mEmptyView.setVisibility(mIssues.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the shown hits.
	 */
	public void clearSearchUnUsedData() {
		mGridData.clear();
		mIssues.clear();
		// Old cover addresses are forgotten so new hits at the same indexes do not show old
		// covers.
		mAdapter.reset();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves the shown hits in place; the next page-1 reply clears them in showSearchResult.
	 */
	public void resetPageData() {
		mPageNo = 1;
		mResult = null;
		mPullGridView.onRefreshComplete();
	}

	@Override
	public void setData(int code, Object data, String action) {
		// Only a 200 reply with data whose success flag is set counts as a result; everything else
		// posts SHOW_ERROR_TIPS.
		if (code == 200 && data != null && ((IssueListInfo) data).success) {
			mResult = (IssueListInfo) data;
			mHandler.sendEmptyMessage(ShopViewLocal.SHOW_SEARCH_ISSUELIST);
		} else {
			mHandler.sendEmptyMessage(ShopViewLocal.SHOW_ERROR_TIPS);
		}
	}
}
