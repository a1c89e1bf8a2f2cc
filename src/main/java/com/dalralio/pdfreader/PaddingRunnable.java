package com.dalralio.pdfreader;

import android.graphics.Rect;

/**
 * Once the window is laid out, moves the tab bar below the status bar and remembers that offset.
 */
final class PaddingRunnable implements Runnable {
	final MenuPanel panel;

	PaddingRunnable(MenuPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		Rect frame = new Rect();
		panel.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		AppSettings.getSettingInstanse().setToppadding(frame.top);
		panel.tabLayout.setPadding(0, frame.top, 0, 0);
	}
}
