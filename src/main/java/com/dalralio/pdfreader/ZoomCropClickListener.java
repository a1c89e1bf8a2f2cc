package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Zoom crop: keeps the part of the page on screen as its crop (status 3) and reloads the page.
 */
final class ZoomCropClickListener implements View.OnClickListener {
	final MenuPanel panel;

	ZoomCropClickListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		MenuPanel.saveZoomRate(panel);
		AppSettings.getSettingInstanse().setCropStatus(3);
		panel.setMode(0);
		try {
			panel.documentView.turnPageTo(0, true);
		} catch (PageLoadException e) {
			e.printStackTrace();
		}
	}
}
