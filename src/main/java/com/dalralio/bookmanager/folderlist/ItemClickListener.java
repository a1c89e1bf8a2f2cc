package com.dalralio.bookmanager.folderlist;

import android.view.View;

import com.dalralio.bookmanager.preview.FileType;

/**
 * A tap on a file manager item: a folder is entered, a book opens in the reader.
 */
final class ItemClickListener implements View.OnClickListener {
	final FolderAdapter adapter;

	ItemClickListener(FolderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		ItemViews views = (ItemViews) v.getTag();
		if (views == null || views.book == null) {
			return;
		}
		if (FileType.Folder == views.book.getType()) {
			adapter.setCurrentDirectory(views.book.getFilePath());
		} else if (FileType.Pdf == views.book.getType()) {
			OpenClickListener.openBook(adapter.context, views.book);
		}
	}
}
