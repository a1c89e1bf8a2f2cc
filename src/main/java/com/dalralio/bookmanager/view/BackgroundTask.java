package com.dalralio.bookmanager.view;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Work done off the UI thread: doInBackground runs on a worker thread, then onTaskFinished on the
 * UI thread. A cancelled task does not finish.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Integer, Object> {
	protected final Context context;

	public BackgroundTask(Context context) {
		this.context = context;
	}

	@Override
	public abstract Object doInBackground(Object[] params);

	public abstract void onTaskFinished();

	@Override
	protected void onPostExecute(Object result) {
		onTaskFinished();
	}
}
