/*
 * Dismisses the DIALOG_INSTALL_COLOR dialog on click; dismissing, unlike removing, keeps the
 * dialog instance for reuse.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class DismissDialog18Listener implements View.OnClickListener{
	final PdfReaderActivity activity;

	DismissDialog18Listener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dismissDialog(PdfReaderActivity.DIALOG_INSTALL_COLOR);
	}
}
