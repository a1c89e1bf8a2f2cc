/*
 * On click, hides the manual crop layout and puts the menu panel back in mode 0.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class CancelCropListener implements View.OnClickListener {
	final MenuPanel panel;

	CancelCropListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		this.panel.manualCropLayout.setVisibility(View.GONE);
		this.panel.setMode(0);
	}
}
