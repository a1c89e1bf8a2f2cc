package com.dalralio.bookstore.activity;

import android.content.DialogInterface;

/**
 * Cancel button of the FindPasswordClickListener confirmation dialog: closes it without a request.
 */
class FindPasswordCancelListener implements DialogInterface.OnClickListener {
	final FindPasswordClickListener listener;

	FindPasswordCancelListener(FindPasswordClickListener outer) {
		listener = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
