package com.dalralio.bookmanager.folderlist;

import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActiveStateListener;
import com.dalralio.bookmanager.active.TaskDispatcher;

/**
 * Joins the file manager to the task queue and to the storage events.
 */
final class FolderScanListener implements ActiveStateListener {
	final FolderAdapter adapter;

	FolderScanListener(FolderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onDispatcherChanged(TaskDispatcher dispatcher) {
		adapter.scanDispatcher = dispatcher;
	}

	@Override
	public final void onMountStateChanged(ActiveEvent event) {
		adapter.onScanEvent(event);
	}
}
