/*
 * Click handler that only asks the panel's activity to show dialog 15.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class GotoClickListener implements View.OnClickListener {
	final MenuPanel panel;

	GotoClickListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		this.panel.activity.showDialog(15);
	}
}
