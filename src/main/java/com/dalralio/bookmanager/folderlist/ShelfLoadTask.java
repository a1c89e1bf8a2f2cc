package com.dalralio.bookmanager.folderlist;

import android.os.Message;

import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.NamedTask;
import com.dalralio.bookmanager.active.ScanResult;
import com.dalralio.bookmanager.model.VirtualFolder;

import java.util.ArrayList;

/**
 * Loads the books of the shelf's current folder on the task queue and hands them to the shelf
 * (message 2), or the reason there are none. The net disk's files come by their own event.
 * Downloading books report their progress to the shelf page.
 */
final class ShelfLoadTask extends NamedTask {
	final BookShelfAdapter adapter;

	ShelfLoadTask(BookShelfAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		VirtualFolder folder = adapter.shelfData.getCurrentFolder();
		ActivationManager manager = ActivationManager.getInstance();
		if (manager == null || folder.getType() == VirtualFolder.TYPE_NET_DISK) {
			return;
		}
		ScanResult result = new ScanResult();
		ArrayList books = new ArrayList(manager.loadBooks(folder, result));
		if (books.isEmpty()) {
			BookShelfAdapter.requestEmptyMessage(adapter, result.getEvent());
			return;
		}
		for (int i = 0; i < books.size(); i++) {
			BookItem book = (BookItem) books.get(i);
			if (ItemState.Down == book.getItemState()) {
				book.listener = adapter.shelfView;
			}
		}
		Message.obtain(adapter.handler, 2, books).sendToTarget();
	}

	@Override
	public final String getTaskName() {
		return BookShelfAdapter.TAG + " load";
	}
}
