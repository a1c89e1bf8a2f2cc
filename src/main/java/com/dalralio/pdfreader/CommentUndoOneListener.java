/*
 * Undoes a single comment step and reloads the page if a comment exists. It then refreshes the
 * line control views, without swapping controls or resetting status.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class CommentUndoOneListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	CommentUndoOneListener(PdfReaderActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		if (activity.mComment != null) {
			if (activity.mCDV != null) {
				activity.mCDV.unDo();
			}
			activity.mDocument.reloadCurrentView();
		}
		activity.updateLineControlViews();
	}
}
