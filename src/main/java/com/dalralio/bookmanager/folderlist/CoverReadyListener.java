package com.dalralio.bookmanager.folderlist;

import com.dalralio.bookmanager.preview.CoverLoader;

/**
 * Shows a downloading book's progress on the shelf; the download thread's report is posted to
 * the shelf's thread.
 */
final class CoverReadyListener implements ProgressListener, Runnable {
	final BookShelfAdapter adapter;
	final CoverLoader coverLoader;
	private volatile BookItem item;

	CoverReadyListener(BookShelfAdapter adapter, CoverLoader coverLoader) {
		this.adapter = adapter;
		this.coverLoader = coverLoader;
	}

	@Override
	public final void onProgressChanged(BookItem item) {
		this.item = item;
		adapter.handler.post(this);
	}

	@Override
	public final void run() {
		if (coverLoader != null) {
			coverLoader.updateProgress(adapter.booksListView, item);
		}
	}
}
