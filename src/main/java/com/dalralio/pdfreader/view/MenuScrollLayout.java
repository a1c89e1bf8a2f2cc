package com.dalralio.pdfreader.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The side menu over the reader (contents, bookmarks, annotations). It starts closed and is shown
 * or hidden as a whole; a tap beside the menu closes it. The listener hears when it opens and closes.
 */
public final class MenuScrollLayout extends FrameLayout {
	private MainToolbarCallback listener;

	public MenuScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	public void setListener(MainToolbarCallback callback) {
		listener = callback;
	}

	public boolean isOpen() {
		return getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		if (isOpen()) {
			close();
		} else {
			open();
		}
	}

	private void open() {
		setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.hideMainToolbar();
			listener.onOpen();
		}
	}

	public void close() {
		if (isOpen()) {
			setVisibility(View.GONE);
			if (listener != null) {
				listener.onClose();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0) {
			Rect menu = new Rect();
			getChildAt(0).getHitRect(menu);
			if (!menu.contains((int) event.getX(), (int) event.getY())) {
				close();
			}
		}
		return true;
	}
}
