/*
 * Dialog button handler that wipes the drawing on the current comment page and reloads the current
 * view so it is redrawn without it. With no comment loaded, the click does nothing.
 */
package com.dalralio.pdfreader;

import android.content.DialogInterface;

import com.dalralio.pdfreader.comment.Comment;

final class ClearCommentListener implements DialogInterface.OnClickListener {
	final PdfReaderActivity activity;

	ClearCommentListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Comment mComment = activity.mDocument.getComment();
		if (mComment != null) {
			mComment.getDrawView().clearCurCmtPage();
			activity.mDocument.reloadCurrentView();
		}
	}
}
