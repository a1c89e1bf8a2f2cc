package com.dalralio.bookmanager.folderlist;

import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.NamedTask;
import com.dalralio.bookmanager.active.StorageCoverManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the file manager's directory again on the task queue; a directory that went away, or
 * none yet, gives the storage roots. Another clear may be queued once this one runs.
 */
final class ClearSelfListener extends NamedTask {
	final FolderAdapter adapter;

	ClearSelfListener(FolderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.clearPending = true;
		DirectoryInfo directory = adapter.currentDirectory;
		String path = directory == null ? null : directory.path;
		if (path == null || !new File(path).isDirectory()) {
			ArrayList roots = StorageCoverManager.getInstance().getAllStoreDiskPaths();
			if (roots.isEmpty()) {
				adapter.showEmptyState(ActiveEvent.NoStoreDisk);
				return;
			}
			path = new File((String) roots.get(0)).getParent();
		}
		adapter.setCurrentDirectory(path);
	}

	@Override
	public final String getTaskName() {
		return FolderAdapter.TAG + " clearSelf";
	}
}
