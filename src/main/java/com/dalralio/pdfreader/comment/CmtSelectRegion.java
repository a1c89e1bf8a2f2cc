package com.dalralio.pdfreader.comment;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The current text selection: characters mStart..mEnd of page mPageNo, as line rectangles in page
 * units. mHighLight is the mark it was taken from, or null for a fresh selection.
 */
public final class CmtSelectRegion {
	public int mPageNo;
	public int mStart;
	public int mEnd;
	public int mType;
	public ArrayList<RectF> mRects = new ArrayList<RectF>();
	CmtHighLight mHighLight;

	/** The rectangles in view coordinates for the given zoom, page offset and gaps. */
	public ArrayList drawRectList(float zoom, float[] offsetXY, float hw4, float hw5) {
		ArrayList<RectF> list = new ArrayList<RectF>();
		for (RectF r : mRects) {
			list.add(new RectF(r.left * zoom - hw4 + offsetXY[0], r.top * zoom - hw5 + offsetXY[1],
					r.right * zoom - hw4 + offsetXY[0], r.bottom * zoom - hw5 + offsetXY[1]));
		}
		return list;
	}
}
