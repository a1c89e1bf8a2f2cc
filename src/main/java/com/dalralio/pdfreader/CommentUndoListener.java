/*
 * Undoes the current session's comment edits, when both a comment and a draw view exist, and
 * reloads the page.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class CommentUndoListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	CommentUndoListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.mComment != null) {
			if (activity.mCDV != null) {
				activity.mCDV.unDoThisTime();
			}
			activity.mDocument.reloadCurrentView();
		}
		// The control swap and status reset run even when no comment is loaded.
		activity.mCmtControlLayoutIndexView.setVisibility(View.VISIBLE);
		activity.mCmtPenControlLayoutView.setVisibility(View.GONE);
		activity.returnToNormalStatus();
	}
}
