package com.dalralio.bookmanager.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * OK of a page alert or confirm: confirms the result, so the page script goes on.
 */
final class JsConfirmOkListener implements DialogInterface.OnClickListener {
	final JsResult result;

	JsConfirmOkListener(final JsResult result) {
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
