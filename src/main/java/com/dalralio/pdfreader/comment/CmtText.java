package com.dalralio.pdfreader.comment;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A text written on the page: mPoints[0] is its top-left corner, mWidth the font size in page
 * units, mColor the text colour.
 */
public class CmtText extends CmtEle {
	public String mString = "";

	public CmtText() {
		super(TYPE_TEXT);
	}

	CmtText(int type) {
		super(type);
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
		PointF size = size();
		return new RectF(p.x, p.y, p.x + size.x, p.y + size.y);
	}

	/** Width and height in page units. */
	PointF size() {
		Paint paint = new Paint();
		paint.setTextSize(mWidth);
		String[] lines = mString.split("\n", -1);
		float w = 0;
		for (String line : lines) {
			w = Math.max(w, paint.measureText(line));
		}
		return new PointF(Math.max(w, mWidth), lines.length * mWidth * 1.2F);
	}
}
