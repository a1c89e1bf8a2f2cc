package com.dalralio.bookmanager.folderlist;

/**
 * Shows an item's new download progress on its view; posted to the UI thread.
 */
final class ProgressUpdateRunnable implements Runnable {
	final BookItem item;

	ProgressUpdateRunnable(BookItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		if (item.listener != null) {
			item.listener.onProgressChanged(item);
		}
	}
}
