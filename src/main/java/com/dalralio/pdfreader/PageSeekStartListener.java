package com.dalralio.pdfreader;

import android.widget.SeekBar;

/**
 * Page seek bar: while it is dragged, the label shows the page it points at.
 */
final class PageSeekStartListener implements SeekBar.OnSeekBarChangeListener {
	final MenuPanel panel;

	PageSeekStartListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			panel.pageNumberView.setText((progress + 1) + "/" + panel.documentView.getPageCount());
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
