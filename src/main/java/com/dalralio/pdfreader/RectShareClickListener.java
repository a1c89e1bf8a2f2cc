/*
 * On click, puts the menu panel into mode 5 and hides its tabs.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class RectShareClickListener implements View.OnClickListener {
	final MenuPanel panel;

	RectShareClickListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		this.panel.setMode(5);
		this.panel.setTabVisible(false);
	}
}
