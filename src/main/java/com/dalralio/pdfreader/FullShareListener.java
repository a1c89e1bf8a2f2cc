package com.dalralio.pdfreader;

import android.view.View;

/**
 * Share tab: hides the panel and shares the whole page (dialog 13).
 */
final class FullShareListener implements View.OnClickListener {
	final MenuPanel panel;

	FullShareListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		panel.setTabVisible(false);
		panel.activity.showDialog(PdfReaderActivity.DIALOG_SHARE_FULL);
	}
}
