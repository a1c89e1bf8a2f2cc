package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.exception.PageLoadException;

/**
 * Crop tab: shows the page uncropped (crop status 0) and reloads it.
 */
final class OriginalCropListener implements View.OnClickListener {
	final MenuPanel panel;

	OriginalCropListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		if (AppSettings.getSettingInstanse().getCropStatus() == 0) {
			MessageUtil.showMessage(panel.getString(R.string.no_crop_current), panel.context);
			return;
		}
		AppSettings.getSettingInstanse().setCropStatus(0);
		try {
			panel.documentView.turnPageTo(0, true);
		} catch (PageLoadException e) {
			e.printStackTrace();
		}
	}
}
