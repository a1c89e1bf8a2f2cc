package com.dalralio.pdfreader.comment;

import java.util.ArrayList;

/**
 * The annotations of one page and the geometry it was last shown with. A page point p shows at
 * view point {@code p * mZoom - (mHW[4], mHW[5]) + mOffsetXY}; the view is then shifted by the
 * scroll translation that Comment.translate records.
 */
public final class CmtPage {
	public int mPageNo;
	public ArrayList<CmtEle> mEleList = new ArrayList<CmtEle>();
	public float mZoom = 1.0F;
	/** view width, view height, target width, target height, left gap, top gap (see pageShowed). */
	public float[] mHW = new float[6];
	/** Where the page starts in the target when it is smaller than the target (centred). */
	public float[] mOffsetXY = new float[2];
	/** Crop rates of the page (left, right, top, bottom), kept for the page controller. */
	public float[] mOptimizedRate = new float[] { 0, 0, 0, 0 };
	/** Links of the page, from the engine. */
	ArrayList mLinks;
	/** Index of the selected element in mEleList, -1 for none. */
	int mCurIndex = -1;

	public CmtPage(int pageNo) {
		mPageNo = pageNo;
	}

	public int pageNo() {
		return mPageNo;
	}

	public ArrayList eleList() {
		return mEleList;
	}

	public CmtEle curEle() {
		return mCurIndex >= 0 && mCurIndex < mEleList.size() ? mEleList.get(mCurIndex) : null;
	}

	public void unSelectComment() {
		mCurIndex = -1;
	}

	final void select(CmtEle ele) {
		mCurIndex = mEleList.indexOf(ele);
	}

	public float[] offsetXY() {
		return mOffsetXY;
	}

	public float[] getHW() {
		return mHW;
	}

	public float zoomFactor() {
		return mZoom;
	}

	/** Whether a page element is not deleted. */
	public boolean haveComments() {
		for (CmtEle ele : mEleList) {
			if (ele.getState() != CmtEle.STATE_DEL) {
				return true;
			}
		}
		return false;
	}

	public boolean haveHighLights() {
		for (CmtEle ele : mEleList) {
			if (ele instanceof CmtHighLight && ele.getState() != CmtEle.STATE_DEL) {
				return true;
			}
		}
		return false;
	}

	public void setmOptimizedRate(float[] rate) {
		mOptimizedRate = rate;
	}

	public float[] getmOptimizedRate() {
		return mOptimizedRate;
	}

	/** Page units to view x. */
	final float toViewX(float x) {
		return x * mZoom - mHW[4] + mOffsetXY[0];
	}

	final float toViewY(float y) {
		return y * mZoom - mHW[5] + mOffsetXY[1];
	}

	/** View x to page units. */
	final float toPageX(float x) {
		return (x - mOffsetXY[0] + mHW[4]) / mZoom;
	}

	final float toPageY(float y) {
		return (y - mOffsetXY[1] + mHW[5]) / mZoom;
	}
}
