package com.dalralio.bookmanager.folderlist;

/**
 * Shows an item's new download state on its view; posted to the UI thread.
 */
final class StatusUpdateRunnable implements Runnable {
	final BookItem item;

	StatusUpdateRunnable(BookItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		if (item.listener != null) {
			item.listener.onStatusChanged(item);
		}
	}
}
