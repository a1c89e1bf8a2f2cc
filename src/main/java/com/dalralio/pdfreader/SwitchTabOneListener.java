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

	/** The same action on the menu panel's crop tab. */
	SwitchTabOneListener(MenuPanel panel) {
		this((PdfReaderActivity) panel.activity);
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

		// removeDialog, unlike dismissDialog, accepts a dialog 16 never shown (the crop tab).
		activity.removeDialog(16);
	}
}
