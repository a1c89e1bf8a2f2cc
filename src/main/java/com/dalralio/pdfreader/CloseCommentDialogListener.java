/*
 * Dismisses dialog 7, which CommentStyleApplyListener also closes, but applies none of the chosen
 * style.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class CloseCommentDialogListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	CloseCommentDialogListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dismissDialog(7);
	}
}
