/*
 * Forwards the Enter key to a button, so pressing Enter in a field acts like clicking that button.
 */
package com.dalralio.pdfreader;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

final class EnterKeyListener implements View.OnKeyListener {
	final PdfReaderActivity activity;
	final Button button;

	EnterKeyListener(PdfReaderActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down event fires, so one press clicks once. Other keys and the key-up event
		// return false and proceed normally.
		if ((KeyEvent.KEYCODE_ENTER == keyCode)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			button.performClick();
			return true;
		}
		return false;
	}
}
