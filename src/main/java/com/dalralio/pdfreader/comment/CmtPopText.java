package com.dalralio.pdfreader.comment;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A pop-up note: an icon at mPoints[0] (top-left corner, SIZE page units square) that holds a
 * text shown on demand.
 */
public final class CmtPopText extends CmtEle {
	public static final float SIZE = 20.0F;
	public String mString = "";

	public CmtPopText() {
		super(TYPE_POPTEXT);
	}

	public String string() {
		return mString;
	}

	@Override
	public RectF bounds() {
		if (mPoints.isEmpty()) {
			return new RectF();
		}
		PointF p = mPoints.get(0);
		return new RectF(p.x, p.y, p.x + SIZE, p.y + SIZE);
	}
}
