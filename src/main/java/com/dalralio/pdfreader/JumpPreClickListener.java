/*
 * On click, tells the panel's document view to retry its pending page, nothing more.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class JumpPreClickListener implements View.OnClickListener {
	final MenuPanel panel;

	JumpPreClickListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		this.panel.documentView.retryPendingPage();
	}
}
