/*
 * Closes dialog 15, the same dialog id GotoPageListener dismisses after a jump, without changing
 * the page.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class CancelGotoDialogListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	CancelGotoDialogListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dismissDialog(15);
	}
}
