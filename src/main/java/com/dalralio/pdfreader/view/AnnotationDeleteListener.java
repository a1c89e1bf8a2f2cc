package com.dalralio.pdfreader.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dalralio.R;
import com.dalralio.pdfreader.contents.ContentsItem;

/**
 * The delete button of an annotation row: after confirmation it deletes the comment, or every
 * comment of the page for a page row.
 */
final class AnnotationDeleteListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final AnnotationListPanel panel;
	final ContentsItem item;

	AnnotationDeleteListener(AnnotationListPanel panel, ContentsItem item) {
		this.panel = panel;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		panel.dialog = new AlertDialog.Builder(panel.context).setTitle(R.string.delete_title)
				.setPositiveButton(R.string.ok, this).setNegativeButton(R.string.cancel, null).create();
		panel.dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AnnotationListPanel.deleteComment(panel, item);
	}
}
