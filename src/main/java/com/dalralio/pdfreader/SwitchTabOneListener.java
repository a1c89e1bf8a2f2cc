package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Hides the tab view, switches to tab 1 and closes dialog 16.
 */
final class SwitchTabOneListener implements View.OnClickListener {

	final PdfReaderActivity activity;

	SwitchTabOneListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Clears any crop first, reloading only when the status actually changes.
		if (activity.mSettings.getCropStatus() != 0) {
			activity.mSettings.setCropStatus(0);
			try {
				activity.mDocument.turnPageTo(0, true);
			} catch (PageLoadException e) {
				e.printStackTrace();
			}
		}

		activity.mTabLogic.setTabVisible(false);
		activity.mTabLogic.setMode(1);

		activity.dismissDialog(16);
	}
}
