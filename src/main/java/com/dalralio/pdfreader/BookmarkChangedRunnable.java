package com.dalralio.pdfreader;

/**
 * On the UI thread after a bookmark change: the panel's bookmark icon and the side menu's lists.
 */
final class BookmarkChangedRunnable implements Runnable {
	final PdfReaderActivity activity;

	BookmarkChangedRunnable(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.mTabLogic != null) {
			activity.mTabLogic.OnBookmarkChanged();
		}
		if (activity.mBookMarkContent != null) {
			activity.mBookMarkContent.reload();
			activity.mBookMarkContent.refreshList();
		}
	}
}
