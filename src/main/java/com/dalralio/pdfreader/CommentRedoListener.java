/*
 * Calls doThisTime on the comment draw view, then shows the comment index controls, hides the pen
 * controls and returns the activity to normal status.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class CommentRedoListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	CommentRedoListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.mCDV.doThisTime();
		activity.mCmtControlLayoutIndexView.setVisibility(View.VISIBLE);
		activity.mCmtPenControlLayoutView.setVisibility(View.GONE);
		activity.returnToNormalStatus();
	}
}
