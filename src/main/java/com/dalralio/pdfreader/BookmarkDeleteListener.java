/*
 * OK handler for the delete dialog from BookmarkClickListener: removes the bookmark captured at
 * click time, toggles the menu tabs and shows a short toast.
 */
package com.dalralio.pdfreader;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.pdfreader.contents.Bookmark;

final class BookmarkDeleteListener implements DialogInterface.OnClickListener {
	final BookmarkClickListener bookmarkClickListener;
	final Bookmark bookmark;

	BookmarkDeleteListener(BookmarkClickListener listener, Bookmark mark) {
		this.bookmarkClickListener = listener;
		this.bookmark = mark;
	}

	public void onClick(DialogInterface dialog, int valueType) {
		BookmarkManager.getInstance().removeBookmark(this.bookmark);
		// Hiding then showing again makes the panel run setTabVisible(true) after the bookmark was
		// removed.
		this.bookmarkClickListener.panel.setTabVisible(false);
		this.bookmarkClickListener.panel.setTabVisible(true);
		Toast.makeText(this.bookmarkClickListener.panel.context,
				this.bookmarkClickListener.panel.context
						.getString(R.string.del_bookmark_succ), 0).show();
	}
}
