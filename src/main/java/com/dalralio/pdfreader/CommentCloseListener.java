package com.dalralio.pdfreader;

import android.view.View;

/**
 * The close button of the comment bar: closes the pen bar and then the comment bar, as two backs
 * would.
 */
final class CommentCloseListener implements View.OnClickListener {
	final MenuPanel panel;

	CommentCloseListener(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		while (panel.handleBack()) {
		}
	}
}
