package com.dalralio.bookmanager;

import android.content.Context;
import android.content.DialogInterface;

/**
 * "Not now" in the update dialog: closes it without downloading.
 */
public final class UpdateCancelClickListener implements DialogInterface.OnClickListener {
	final Context context;

	public UpdateCancelClickListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
