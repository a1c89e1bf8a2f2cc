package com.dalralio.bookmanager.folderlist;

import android.widget.CompoundButton;

/**
 * Marks a scan result for import when its box is checked.
 */
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final FolderAdapter adapter;
	final BookItem book;

	CheckChangeListener(FolderAdapter adapter, BookItem book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (book.isStarred() != checked) {
			book.setStarred(checked);
			adapter.updateCheckAllState();
		}
	}
}
