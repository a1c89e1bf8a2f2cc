package com.dalralio.bookmanager.folderlist;

/**
 * Told, on the downloading thread, when an item's download progress changes.
 */
public interface ProgressListener {
	void onProgressChanged(BookItem item);
}
