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

	/**
	 * Starts the scan of one folder; doInBackground gets it as a String[].
	 */
	public final void execute(String path) {
		execute((Object[]) new String[] { path });
	}

	public final void updateCount(int count) {
		publishProgress(count);
	}
}
