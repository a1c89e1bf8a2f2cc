package com.dalralio.pdfreader;

import android.widget.SeekBar;

import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Page seek bar: on release, goes to the page it points at, remembering the page left for the
 * jump-back button.
 */
final class PageSeekProgressListener implements SeekBar.OnSeekBarChangeListener {
	final MenuPanel panel;

	PageSeekProgressListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		int page = bar.getProgress() + 1;
		if (page != panel.documentView.getPageIndex()) {
			try {
				panel.documentView.gotoPageAndRemember(page);
			} catch (PageLoadException e) {
				e.printStackTrace();
			}
		}
	}
}
