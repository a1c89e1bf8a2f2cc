package com.dalralio.pdfreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dalralio.pdfreader.BookmarkManager;

import java.util.ArrayList;

/**
 * The page seek bar: it marks the bookmarked pages on its track, and every listener set on it
 * gets the events (one can follow the label while another acts on release).
 */
public final class DynamicSeekBar extends SeekBar {
	private final ArrayList<OnSeekBarChangeListener> listeners = new ArrayList<OnSeekBarChangeListener>();
	private final ArrayList<Integer> markedPages = new ArrayList<Integer>();
	private final Paint markPaint = new Paint();
	private int markMax = 1;
	private int thumbWidth;

	public DynamicSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		markPaint.setColor(0xFFFF8C00);
		markPaint.setStrokeWidth(3.0F);
		super.setOnSeekBarChangeListener(new Dispatcher());
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		if (listeners != null) {
			listeners.add(listener);
		}
	}

	/** Takes the bookmarked pages again, for a bar of max and a thumb of the given width. */
	public void updateBookmarkPostion(int max, int thumb) {
		markMax = max > 0 ? max : 1;
		thumbWidth = thumb;
		markedPages.clear();
		BookmarkManager manager = BookmarkManager.getInstance();
		for (int i = 0; i < manager.size(); i++) {
			try {
				markedPages.add(Integer.valueOf(Integer.parseInt(manager.getBookmark(i).getCmpValue())));
			} catch (NumberFormatException e) {
			}
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft() + thumbWidth / 2.0F;
		float track = getWidth() - getPaddingLeft() - getPaddingRight() - thumbWidth;
		float top = getHeight() / 4.0F;
		for (Integer page : markedPages) {
			float x = left + track * Math.min(page.intValue() - 1, markMax) / markMax;
			canvas.drawLine(x, top, x, getHeight() - top, markPaint);
		}
	}

	private final class Dispatcher implements OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			for (OnSeekBarChangeListener l : listeners) {
				l.onProgressChanged(bar, progress, fromUser);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			for (OnSeekBarChangeListener l : listeners) {
				l.onStartTrackingTouch(bar);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			for (OnSeekBarChangeListener l : listeners) {
				l.onStopTrackingTouch(bar);
			}
		}
	}
}
