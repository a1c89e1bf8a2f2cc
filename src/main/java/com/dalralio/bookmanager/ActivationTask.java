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
		// construction.
		callback.showIntelligentResult();
	}

	@Override
	public final Object doInBackground(Object[] arr) {
		// The argument array must be a String[] with at least one element.
		String[] str = (String[]) arr;
		// reset always runs before activate on each call.
		ActivationManager.reset();
		ActivationManager.activate(str[0], callback);
		return true;
	}
	
}
