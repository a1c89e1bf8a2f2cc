/*
 * Toggles a bookmark on the document view's current page, looked up by the page index as a decimal
 * string. With no match it saves a new bookmark; otherwise it hides the tabs and asks for
 * confirmation, leaving removal to BookmarkDeleteListener.
 */
package com.dalralio.pdfreader;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.pdfreader.contents.Bookmark;

final class BookmarkClickListener implements View.OnClickListener {
	final MenuPanel panel;

	BookmarkClickListener(MenuPanel menuPanel) {
		this.panel = menuPanel;
	}

	public void onClick(View v) {
		final Bookmark bookmark;
		final PdfReaderApplication application = (PdfReaderApplication) this.panel.context
				.getApplicationContext();
		bookmark = BookmarkManager.getInstance().findBookmark(
				String.valueOf(this.panel.documentView.getPageIndex()));

		if (bookmark == null) {
			// Arguments to saveBookmark: a label from the which/page strings around the index, the
			// current time in milliseconds, and the same page index string used for the lookup.
			String str1 = String.valueOf(System.currentTimeMillis());
			String str2 = this.panel.context.getString(R.string.which)
					+ String.valueOf(this.panel.documentView
							.getPageIndex())
					+ this.panel.context.getString(R.string.page);
			String str3 = String.valueOf(this.panel.documentView
					.getPageIndex());
			boolean bool = BookmarkManager.getInstance().saveBookmark(str2, str1, str3, false);
			// Tabs hide and the toast shows only when saveBookmark returns true.
			if (bool) {
				Toast.makeText(this.panel.context,
						this.panel.context.getString(R.string.add_bookmark_succ),
						0).show();
				this.panel.setTabVisible(false);
			}
		} else {
			// the page is already bookmarked, ask for deleting it
			this.panel.setTabVisible(false);

			// load bookmarks
			if (this.panel.documentView.getOutline() != null &&
					this.panel.documentView.getOutline().size() == 0) {
				// The engine starts only when the outline exists but is empty.
				application.getEngine(this.panel.documentView).start();
			}

			new AlertDialog.Builder(this.panel.context).setTitle(
					R.string.delete_title).setPositiveButton(R.string.ok,
					new BookmarkDeleteListener(this, bookmark)).setNegativeButton(
					R.string.cancel, null).create().show();
		}
	}
}
