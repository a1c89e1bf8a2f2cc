package com.dalralio.pdfreader.comment;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A text mark (highlight 3, underline 12, strike-through 13) over the characters mStart..mEnd of
 * the page, drawn as the line rectangles mRects (page units).
 */
public final class CmtHighLight extends CmtEle {
	public int mStart = -1;
	public int mEnd = -1;
	public ArrayList<RectF> mRects = new ArrayList<RectF>();

	public CmtHighLight(int type) {
		super(type);
	}

	public int getStart() {
		return mStart;
	}

	public int getEnd() {
		return mEnd;
	}

	/** The union of the line rectangles, in page units. */
	public RectF getmRectF() {
		RectF r = new RectF();
		for (RectF line : mRects) {
			r.union(line);
		}
		return r;
	}

	@Override
	public RectF bounds() {
		return getmRectF();
	}

	@Override
	void offset(float dx, float dy) {
		for (RectF line : mRects) {
			line.offset(dx, dy);
		}
	}
}
