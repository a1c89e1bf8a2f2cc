package com.dalralio.bookmanager.view;

import android.content.Context;

import com.dalralio.bookmanager.folderlist.FolderAdapter;

/**
 * A scan of one folder for the file manager, which reports the number of books found so far as
 * the task's progress.
 */
public abstract class CallbackTask extends BackgroundTask {

	public CallbackTask(Context context, FolderAdapter adapter) {
		super(context);
	}

	public final void updateCount(int count) {
		publishProgress(count);
	}
}
