package com.dalralio.bookmanager.view;

import com.dalralio.bookmanager.folderlist.BookItem;

/**
 * The view that shows a downloading book; told on the UI thread when the download changes.
 */
public interface BookItemView {
	void onStatusChanged(BookItem item);

	void onProgressChanged(BookItem item);

	void onDownloadFinished(BookItem item);
}
