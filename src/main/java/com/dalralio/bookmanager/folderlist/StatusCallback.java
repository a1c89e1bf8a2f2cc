package com.dalralio.bookmanager.folderlist;

import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ActiveStateListener;
import com.dalralio.bookmanager.active.TaskDispatcher;

/**
 * Joins the shelf to the task queue, which also fills its category list, and to the shelf
 * events.
 */
final class StatusCallback implements ActiveStateListener {
	final BookShelfAdapter adapter;

	StatusCallback(BookShelfAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onDispatcherChanged(TaskDispatcher dispatcher) {
		adapter.activeManager = dispatcher;
		adapter.handler.sendEmptyMessage(8);
	}

	@Override
	public final void onMountStateChanged(ActiveEvent event) {
		BookShelfAdapter.onActiveEvent(adapter, event);
	}
}
