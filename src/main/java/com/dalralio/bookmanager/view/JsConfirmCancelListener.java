package com.dalralio.bookmanager.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancel of a page confirm or prompt, and Back on a prompt: cancels the result, so the page gets
 * false or null.
 */
final class JsConfirmCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final JsResult result;

	JsConfirmCancelListener(final JsResult result) {
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
