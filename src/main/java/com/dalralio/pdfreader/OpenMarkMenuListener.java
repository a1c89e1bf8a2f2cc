/*
 * On click, starts the engine for this view when its outline is non-null but empty, then hands the
 * application handler a message with what 0x147 and open_menu_mark set to 2.
 */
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
		if (this.panel.documentView.getOutline() != null &&
				this.panel.documentView.getOutline().size() == 0) {
			application.getEngine(this.panel.documentView).start();
		}
		Message msg = new Message();
		msg.what = 0x147;
		Bundle bundle = new Bundle();
		bundle.putInt("open_menu_mark", 2);
		msg.setData(bundle);
		// dispatchMessage handles the message at once on the calling thread instead of queueing
		// it.
		PdfReaderApplication.getHandler().dispatchMessage(msg);
	}
}
