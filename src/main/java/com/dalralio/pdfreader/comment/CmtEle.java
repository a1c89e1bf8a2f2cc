package com.dalralio.pdfreader.comment;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One annotation of a page. Coordinates are page units (PDF points) measured from the top-left
 * corner of the page's full box, y growing downwards; the view shows a point at
 * {@code point * zoom - (hw[4], hw[5]) + offsetXY} (see CmtPage). mPoints holds the two end points
 * of a line or arrow, two opposite corners of a rectangle or circle, every point of a pen stroke,
 * and the top-left corner of a text or pop-note.
 */
public class CmtEle {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_LINE = 2;
	public static final int TYPE_HIGHLIGHT = 3;
	public static final int TYPE_RECT = 4;
	public static final int TYPE_CIRCLE = 5;
	public static final int TYPE_POPTEXT = 6;
	public static final int TYPE_ARROW = 10;
	public static final int TYPE_PEN = 11;
	public static final int TYPE_UNDERLINE = 12;
	public static final int TYPE_DELETELINE = 13;

	/** Read from the file and not changed since. */
	public static final int STATE_NORMAL = 0;
	/** Added in this session. */
	public static final int STATE_NEW = 1;
	/** Read from the file and changed since. */
	public static final int STATE_MODIFIED = 2;
	/** Deleted: kept in the list but neither drawn nor saved. */
	public static final int STATE_DEL = 3;

	private static int sNextId = 1;

	public int mType;
	public int mColor;
	public int mFillColor;
	public float mWidth;
	public int mState = STATE_NEW;
	public int mId;
	public ArrayList<PointF> mPoints = new ArrayList<PointF>();

	public CmtEle(int type) {
		mType = type;
		mId = sNextId++;
	}

	public final int type() {
		return mType;
	}

	public final void setmType(int type) {
		if (mType != type) {
			mType = type;
			changed();
		}
	}

	public final int color() {
		return mColor;
	}

	public final int getmFillColor() {
		return mFillColor;
	}

	public final float width() {
		return mWidth;
	}

	public final int getState() {
		return mState;
	}

	/** A deleted element is left out when the annotations are saved next. */
	public final void setState(int state) {
		mState = state;
		if (state == STATE_DEL) {
			Comment.modified();
		}
	}

	public final int getId() {
		return mId;
	}

	/** Marks an element read from the file as changed, so that it is saved again. */
	final void changed() {
		if (mState == STATE_NORMAL) {
			mState = STATE_MODIFIED;
		}
	}

	/** Bounds in page units. */
	public RectF bounds() {
		RectF r = new RectF();
		if (mPoints.isEmpty()) {
			return r;
		}
		PointF p0 = mPoints.get(0);
		r.set(p0.x, p0.y, p0.x, p0.y);
		for (PointF p : mPoints) {
			r.union(p.x, p.y);
		}
		float half = mWidth / 2;
		r.inset(-half, -half);
		return r;
	}

	/** Moves the element by dx, dy page units. */
	void offset(float dx, float dy) {
		for (PointF p : mPoints) {
			p.offset(dx, dy);
		}
	}
}
