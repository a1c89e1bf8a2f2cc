package com.dalralio.bookmanager.folderlist;

/**
 * Tells an item's view that its download ended; posted to the UI thread.
 */
final class DownloadFinishRunnable implements Runnable {
	final BookItem item;

	DownloadFinishRunnable(BookItem item) {
		this.item = item;
	}

	@Override
	public final void run() {
		if (item.listener != null) {
			item.listener.onDownloadFinished(item);
		}
	}
}
