/*
 * Dismisses the activity's bubble dialog when a touch on the view ends, provided that dialog
 * exists.
 */
package com.dalralio.pdfreader;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch of the bubble tip closes it.
 */
final class BuddleTouchListener implements View.OnTouchListener {
	final PdfReaderActivity activity;

	BuddleTouchListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && activity.mBuddleDialog != null) {
			activity.mBuddleDialog.dismiss();
		}
		// Returning true consumes every touch event, including down and move.
		return true;
	}
}
