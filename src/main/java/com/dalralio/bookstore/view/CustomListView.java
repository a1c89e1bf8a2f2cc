package com.dalralio.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list of home page galleries: it only takes over vertical drags, so the galleries' strips keep their sideways
 * scrolling.
 */
public class CustomListView extends ListView {
	private float downX;
	private float downY;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
