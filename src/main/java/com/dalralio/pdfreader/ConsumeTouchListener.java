/*
 * Touch listener that returns true for every event, so the view marks all touches as handled and
 * none are passed on.
 */
package com.dalralio.pdfreader;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
	final PdfReaderActivity activity;

	ConsumeTouchListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
