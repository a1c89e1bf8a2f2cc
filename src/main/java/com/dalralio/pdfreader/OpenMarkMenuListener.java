package com.dalralio.pdfreader;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

final class OpenMarkMenuListener implements View.OnClickListener {
	final MenuPanel panel;

	OpenMarkMenuListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		final PdfReaderApplication application = (PdfReaderApplication) this.panel.context
				.getApplicationContext();
		// load bookmarks
		if (this.panel.controller.getBookmarks() != null &&
				this.panel.controller.getBookmarks().size() == 0) {
			application.getBookmarkLoader(this.panel.controller).load();
		}
		Message msg = new Message();
		msg.what = 0x147;
		Bundle bundle = new Bundle();
		bundle.putInt("open_menu_mark", 2);
		msg.setData(bundle);
		// dispatchMessage handles the message at once on this thread rather than queuing it.
		// Bookmarks are loaded first if the list is empty.
		PdfReaderApplication.getHandler().dispatchMessage(msg);
	}
}
