package com.dalralio.pdfreader.comment;

import android.graphics.PointF;

/**
 * A pop-up note: an icon at mPoints[0] (top-left corner, SIZE page units square) that holds a
 * text shown on demand.
 */
public final class CmtPopText extends CmtText {
	public static final float SIZE = 20.0F;

	public CmtPopText() {
		super(TYPE_POPTEXT);
	}

	@Override
	PointF size() {
		return new PointF(SIZE, SIZE);
	}
}
