package com.dalralio.bookmanager;

import android.content.Context;

import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.folderlist.FolderAdapter;
import com.dalralio.bookmanager.view.CallbackTask;

public final class ActivationTask extends CallbackTask {
	private FolderAdapter callback = null;
	public ActivationTask(Context context, FolderAdapter cb) {
		super(context, cb);
		callback = cb;
	}

	@Override
	public final void onTaskFinished() {
		// Runs after the background step and shows the result through the adapter given at
		// construction. The scan is over, so another may start.
		AppState.scanRunning = false;
		callback.showIntelligentResult();
	}

	@Override
	public final Object doInBackground(Object[] arr) {
		// The first argument is the directory path.
		String path = (String) arr[0];
		// reset always runs before activate on each call.
		ActivationManager.reset();
		ActivationManager.activate(path, callback);
		return true;
	}
	
}
