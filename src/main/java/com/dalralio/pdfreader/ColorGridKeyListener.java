package com.dalralio.pdfreader;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

/**
 * Keys on the colour grid: the centre or Enter key chooses the swatch the selection is on.
 */
final class ColorGridKeyListener implements View.OnKeyListener {
	final PdfReaderActivity activity;

	ColorGridKeyListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP
				&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
			GridView grid = (GridView) v;
			int position = grid.getSelectedItemPosition();
			if (position >= 0) {
				((ColorGridAdapter) grid.getAdapter()).select(position);
				return true;
			}
		}
		return false;
	}
}
