package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Turns cropping off, sets crop status to 0, and reloads so the change shows.
 */
final class CropOffListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	CropOffListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	/** The same action on the menu panel's crop tab. */
	CropOffListener(MenuPanel panel) {
		this((PdfReaderActivity) panel.activity);
	}

	@Override
	public final void onClick(View v) {
		// Already off: shows a message and keeps dialog 16 open.
		if (activity.mSettings.getCropStatus() == 0) {
			MessageUtil.showMessage(
					activity.getSummary(R.string.no_crop_current), activity);
			return;
		}

		activity.mSettings.setCropStatus(0);
		try {
			activity.mDocument.turnPageTo(0, true);
		} catch (PageLoadException e) {
			e.printStackTrace();
		}
		// removeDialog, unlike dismissDialog, accepts a dialog 16 never shown (the crop tab).
		activity.removeDialog(16);
	}
}
