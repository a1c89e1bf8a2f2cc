package com.dalralio.pdfreader.comment;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A text written on the page: mPoints[0] is its top-left corner, mWidth the font size in page
 * units, mColor the text colour.
 */
public final class CmtText extends CmtEle {
	public String mString = "";

	public CmtText() {
		super(TYPE_TEXT);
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
		Paint paint = new Paint();
		paint.setTextSize(mWidth);
		String[] lines = mString.split("\n", -1);
		float w = 0;
		for (String line : lines) {
			w = Math.max(w, paint.measureText(line));
		}
		return new RectF(p.x, p.y, p.x + Math.max(w, mWidth), p.y + lines.length * mWidth * 1.2F);
	}
}
