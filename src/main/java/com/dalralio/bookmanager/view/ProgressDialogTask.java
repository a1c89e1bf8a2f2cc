package com.dalralio.bookmanager.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * A task that keeps a progress dialog with its message up while it runs. A result other than
 * Boolean.TRUE shows the failure message.
 */
public abstract class ProgressDialogTask extends BackgroundTask {
	private final int progressMsgRes;
	private final int failMsgRes;
	private ProgressDialog progressDialog;

	public ProgressDialogTask(Context context, int progressMsgRes, int failMsgRes) {
		super(context);
		this.progressMsgRes = progressMsgRes;
		this.failMsgRes = failMsgRes;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null, context.getText(progressMsgRes), true, false);
	}

	@Override
	protected void onPostExecute(Object result) {
		progressDialog.dismiss();
		if (!Boolean.TRUE.equals(result)) {
			Toast.makeText(context, failMsgRes, Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}
}
