/*
 * Keeps the single shared search state: the result list, the last key and fresh flag, and a
 * callback. startSearch clears old results when the search is fresh and runs a SearchThread on
 * this object. searchByKey hands the key and the list to the native search along with the shared
 * instance. processReport, refresh and endSearch forward to the callback only when one is set.
 */
package com.dalralio.pdfreader;

import com.dalralio.pdfreader.exception.PageSearchException;

import java.util.ArrayList;

public class SearchAction {

	private static SearchAction mAction = null;
	
	private ArrayList mArrlistSearchContents = new ArrayList();
	String mSearchKey;
	int mStart;
	private boolean mIsFresh = true;
	public SearchCallback mListener = null;

	public static synchronized SearchAction getInstance() {
		if (mAction == null) {
			mAction = new SearchAction();
		}
		return mAction;
	}

	public void arrayClear() {
		this.mArrlistSearchContents.clear();
	}

	/**
	 * Only drops the static instance, so the next getInstance builds a new, empty one; this object
	 * and its list are left as they are.
	 */
	public void clear() {
		if (mAction != null) {
			mAction = null;
		}
	}
	public void processReport(){
		if(mListener != null){
			mListener.onProcess();
		}
	}
	public void refresh(){
		if(mListener != null){
			mListener.onNewDataRefresh();
		}
	}
	public void endSearch(){
		if(mListener != null){
			mListener.onSearchEnd();
		}
	}
	public ArrayList getArrSearchContent() {
		return mArrlistSearchContents;
	}


	public void searchByKey(String searchKey, int isFresh) {
		try{
			// the native search may throw PageSearchException through JNI
			if (false) {
				throw (PageSearchException) null;
			}
			PdfDocument.pdfSearch(searchKey, isFresh, mArrlistSearchContents, mAction);
		}catch(PageSearchException ex){
			ex.printStackTrace();
			// A failed search still tells the callback that searching has ended.
			endSearch();
		}
	}

	public void searchClose(){
		try{
			// the native call may throw PageSearchException through JNI
			if (false) {
				throw (PageSearchException) null;
			}
			PdfDocument.pdfCloseSearch();
		}catch(PageSearchException ex){
			ex.printStackTrace();
		}
	}
	
	public void setListener(SearchCallback callback){
		mListener = callback;
	}
	
	public void setSearchInfo(String searchKey, int isFresh,boolean refresh){
		this.mSearchKey = searchKey;
		this.mStart = isFresh;
		this.mIsFresh = refresh;
	}

	public void startSearch() {
		if (mArrlistSearchContents != null && mIsFresh) {
			mArrlistSearchContents.clear();
		}
		SearchThread searchThread = new SearchThread(this);
		searchThread.start();
	}
}
