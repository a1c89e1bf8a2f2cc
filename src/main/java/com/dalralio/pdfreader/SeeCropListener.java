package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Crop tab: clears any crop, hides the panel and shows the zoom crop button (mode 1), to crop to the part zoomed in.
 */
final class SeeCropListener implements View.OnClickListener {
	final MenuPanel panel;

	SeeCropListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		if (AppSettings.getSettingInstanse().getCropStatus() != 0) {
			AppSettings.getSettingInstanse().setCropStatus(0);
			try {
				panel.documentView.turnPageTo(0, true);
			} catch (PageLoadException e) {
				e.printStackTrace();
			}
		}
		panel.setTabVisible(false);
		panel.setMode(1);
	}
}
