/*
 * Holds one page opened in the native library, with its mediabox, original height, state flags and
 * link annotations. open and pageClose both run under a private lock. open closes any page already
 * held, then asks the native side for a handle using the document's static handle and the current
 * crop, manual-rate and zoom settings. pageClose drops the links, frees the page's pixel buffer
 * and closes the handle.
 */
package com.dalralio.pdfreader;

import android.graphics.RectF;

import com.dalralio.pdfreader.comment.CmtAnnotLink;

import java.util.ArrayList;

class PdfPage {
	public int mNumber;
	public int mRotate;
	public PageState mPageState = PageState.PAGE_OK;
	private boolean mInUsing = false;
	private boolean mNeedUse = true;
	private boolean mUsedForZoom = false;
	// page original size
	public float mOriginHeight = 0;
	// page's mediabox
	protected float[] mMediabox = { 0, 0, 0, 0 };
	private float[] mMatrix = { 0, 0, 0, 0, 0, 0 };
	protected long mHandle = 0;
	private Object mPageLock = new Object();
	public boolean mNeedCrop = false;
	private ArrayList mCmtLinks;

	{
		mCmtLinks = new ArrayList();
	}

	private native void nativeClosePage(long handle);

	// used when the page no longer be used, pdf lib will release it's referenced
	private synchronized native void nativeDelPixBuf(long handle, int type);

	private native long nativeOpenPage(long doc, float[] mediaBox, int page,
			int status, float[] manualRate, float[] zoomRate, float[] padding,
			PdfPage pdfPage);

	public void addAnnotLink(int linkType, int pageTo,
			float left, float top, float right, float bottom, int bottomY) {
		CmtAnnotLink link = null;
		// Only link type 0 builds a CmtAnnotLink; any other type still appends an entry, and that
		// entry is null.
		if (linkType == 0) {
			link = new CmtAnnotLink(linkType, pageTo, left, top,
					right, bottom, bottomY);
		}
		this.mCmtLinks.add(link);
	}

	public ArrayList getLinks() {
		return this.mCmtLinks;
	}

	/**
	 * Returns a new RectF built from mediabox slots 0 to 3 as left, top, right and bottom, so
	 * callers cannot change the stored box.
	 */
	public RectF getMediaBox() {
		return new RectF(mMediabox[0], mMediabox[1], mMediabox[2], mMediabox[3]);
	}

	public boolean getNeedUse() {
		return this.mNeedUse;
	}

	public float getOriginHeight() {
		return this.mOriginHeight;
	}

	public boolean getUsing() {
		return this.mInUsing;
	}

	public boolean isUsedForZoom() {
		return mUsedForZoom;
	}

	public native void nativeSetScreenSize(int[] screenViews);

	public void open(PdfDocument pdf, int pageNum, float[] padding) {
		synchronized (mPageLock) {
			if (mHandle != 0)
				pageClose();
			mNumber = pageNum;
			// pageClose leaves the link list null, so a reopened page needs a new list before
			// links are added.
			if (mCmtLinks == null)
				mCmtLinks = new ArrayList();
			mHandle = nativeOpenPage(PdfDocument.mHandle, mMediabox, pageNum, AppSettings.getSettingInstanse().getCropStatus(), 
					AppSettings.getSettingInstanse().getmManualRate(), AppSettings.getSettingInstanse().getmZoomRate(), padding, this);
		}
	}

	/**
	 * used when the page no longer be used
	 */
	public void pageClose() {
		synchronized (mPageLock) {
			// A handle of 0 means no page is open, so closing twice does nothing. The pixel buffer
			// is freed before the page itself is closed.
			if (mHandle != 0L) {
				this.removeLinks();
				nativeDelPixBuf(mHandle, 0);
				nativeClosePage(mHandle);
				mHandle = 0;
				mNumber = 0;
			}
		}
	}

	public void removeLinks() {
		this.mCmtLinks.clear();
		this.mCmtLinks = null;
	}

	/**
	 * Copies only the first four values, so the argument needs at least four.
	 */
	public void setMediaBox(float[] mediaBox) {
		mMediabox[0] = mediaBox[0];
		mMediabox[1] = mediaBox[1];
		mMediabox[2] = mediaBox[2];
		mMediabox[3] = mediaBox[3];
	}

	public void setNeedUse(boolean used) {
		this.mNeedUse = used;
	}

	public void setOriginHeight(float height) {
		this.mOriginHeight = height;
	}

	public void setUsedForZoom(boolean state) {
		mUsedForZoom = state;
	}

	public void setUsing(boolean flag) {
		this.mInUsing = flag;
	}
}
