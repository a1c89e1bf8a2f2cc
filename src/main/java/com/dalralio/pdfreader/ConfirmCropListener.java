package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Manual crop: keeps the edges as the page's crop (status 2) and reloads the page.
 */
final class ConfirmCropListener implements View.OnClickListener {
	final MenuPanel panel;

	ConfirmCropListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		MenuPanel.saveManualRate(panel);
		AppSettings.getSettingInstanse().setCropStatus(2);
		panel.setMode(0);
		try {
			panel.documentView.turnPageTo(0, true);
		} catch (PageLoadException e) {
			e.printStackTrace();
		}
	}
}
