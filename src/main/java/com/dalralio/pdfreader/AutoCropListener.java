package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Turns auto crop on, sets crop status to 1, and reloads so the change shows.
 */
final class AutoCropListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	AutoCropListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	/** The same action on the menu panel's crop tab. */
	AutoCropListener(MenuPanel panel) {
		this((PdfReaderActivity) panel.activity);
	}

	@Override
	public final void onClick(View v) {
		// Already on: shows a message and keeps dialog 16 open.
		if (activity.mSettings.getCropStatus() == 1) {
			MessageUtil.showMessage(
					activity.getSummary(R.string.auto_crop_current), activity);
			return;
		}

		activity.mSettings.setCropStatus(1);
		try {
			activity.mDocument.turnPageTo(0, true);
		} catch (PageLoadException e) {
			e.printStackTrace();
		}
		// removeDialog, unlike dismissDialog, accepts a dialog 16 never shown (the crop tab).
		activity.removeDialog(16);
	}
}
