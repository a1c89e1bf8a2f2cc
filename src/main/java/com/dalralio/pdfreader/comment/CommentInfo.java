package com.dalralio.pdfreader.comment;

/**
 * The style chosen for one comment tool: indexes into the reader's colour, fill colour and size
 * tables and an alpha of 0..255. The style dialog edits the temp values; store* keeps them.
 */
public final class CommentInfo {
	private int mColorIndex;
	private int mFillColorIndex;
	private int mSizeIndex;
	private int mAlpha = 255;
	private int mColorIndexTemp;
	private int mFillColorIndexTemp;
	private int mSizeIndexTemp;
	private int mAlphaTemp = 255;
	/** Whether the style dialog shows the fill colours (true) or the line colours. */
	private boolean mIfFillSelected;
	/** Whether the fill colours were shown when the style was last applied. */
	private boolean mIfFillStatus;

	public int getColorIndex() {
		return mColorIndex;
	}

	/** Sets the saved value and starts the temp value from it. */
	public void setColorIndex(int index) {
		mColorIndex = index;
		mColorIndexTemp = index;
	}

	public int getmFillColorIndex() {
		return mFillColorIndex;
	}

	public void setmFillColorIndex(int index) {
		mFillColorIndex = index;
		mFillColorIndexTemp = index;
	}

	public int getSizeIndex() {
		return mSizeIndex;
	}

	public void setSizeIndex(int index) {
		mSizeIndex = index;
		mSizeIndexTemp = index;
	}

	public int getAlpha() {
		return mAlpha;
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
		mAlphaTemp = alpha;
	}

	public int getColorIndexTemp() {
		return mColorIndexTemp;
	}

	public void setColorIndexTemp(int index) {
		mColorIndexTemp = index;
	}

	public int getmFillColorIndexTemp() {
		return mFillColorIndexTemp;
	}

	public void setmFillColorIndexTemp(int index) {
		mFillColorIndexTemp = index;
	}

	public int getSizeIndexTemp() {
		return mSizeIndexTemp;
	}

	public void setSizeIndexTemp(int index) {
		mSizeIndexTemp = index;
	}

	public int getAlphaTemp() {
		return mAlphaTemp;
	}

	public void setAlphaTemp(int alpha) {
		mAlphaTemp = alpha;
	}

	public boolean isIfFillSelected() {
		return mIfFillSelected;
	}

	public void setIfFillSelected(boolean fill) {
		mIfFillSelected = fill;
	}

	public void setIfFillStatus(boolean fill) {
		mIfFillStatus = fill;
	}

	public void storeColor() {
		mColorIndex = mColorIndexTemp;
	}

	public void storeFillColor() {
		mFillColorIndex = mFillColorIndexTemp;
	}

	public void storeSize() {
		mSizeIndex = mSizeIndexTemp;
	}

	public void storeAlpha() {
		mAlpha = mAlphaTemp;
	}
}
