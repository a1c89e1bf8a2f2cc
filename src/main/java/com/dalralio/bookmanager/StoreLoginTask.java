/*
 * In the background, flags an import as running and has the adapter save the scanned books, then
 * passes the first argument string to onImportFinished. The value stays "0" until doInBackground
 * stores that argument.
 */
package com.dalralio.bookmanager;

import android.content.Context;

import com.dalralio.bookmanager.folderlist.FolderAdapter;
import com.dalralio.bookmanager.view.BackgroundTask;

public final class StoreLoginTask extends BackgroundTask {
	private FolderAdapter listener = null;
	private String value = "0";
	public StoreLoginTask(Context context, FolderAdapter l) {
		super(context);
		listener = l;
	}

	@Override
	public final void onTaskFinished() {
		listener.onImportFinished(value);
	}

	@Override
	public final Object doInBackground(Object[] values) {
		String[] str = (String[])values;
		value = str[0];
		AppState.importRunning = true;
		listener.saveScannedBooks();
		return true;
	}
}
