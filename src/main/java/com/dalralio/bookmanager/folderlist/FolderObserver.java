/*
 * Observes a VirtualFolder and runs on whatever thread notifies it. Message 6 moves the work onto
 * the shelf handler's thread. Changes to other folders, or to a folder that is still locked, are
 * ignored.
 */
package com.dalralio.bookmanager.folderlist;

import android.os.Message;

import com.dalralio.bookmanager.model.VirtualFolder;

import java.util.Observable;
import java.util.Observer;

/**
 * When the shown folder is unlocked, the shelf opens it (message 6).
 */
final class FolderObserver implements Observer {
	final BookShelfAdapter adapter;

	FolderObserver(BookShelfAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void update(Observable folder, Object data) {
		if (((VirtualFolder) folder).isUnlocked() && adapter.shelfData.isCurrentFolder((VirtualFolder) folder)) {
			Message.obtain(adapter.handler, 6, folder).sendToTarget();
		}
	}
}
