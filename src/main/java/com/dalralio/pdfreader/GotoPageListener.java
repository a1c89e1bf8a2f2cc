/*
 * Reads the page number typed in the go-to dialog and jumps there through gotoPageAndRemember when
 * it lies between 1 and the page count. Otherwise it posts TABLOGIC_GOTO_ERROR_PAGENO to the
 * handler.
 */
package com.dalralio.pdfreader;

import android.view.View;
import android.widget.EditText;

import com.dalralio.R;
import com.dalralio.pdfreader.exception.PageLoadException;

final class GotoPageListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	GotoPageListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			EditText editText = (EditText) activity.mGotoDialog
					.findViewById(R.id.pageno_editText);

			// Empty or non-numeric text throws NumberFormatException, which is caught below as the
			// same page-number error, after which the dialog still closes.
			int page = Integer.parseInt(editText.getText().toString());

			if ((page <= 0)
					|| (page > activity.mDocument.getDocument().getPageCount())) {

				activity.mProgressHandler.sendEmptyMessage(PdfReaderActivity.TABLOGIC_GOTO_ERROR_PAGENO);
				// With 10 pages, entries 0 and 11 take this early return, which leaves dialog 15
				// open for a corrected entry.
				return;

			} else {
				try {
					activity.mDocument.gotoPageAndRemember(page);
				} catch (PageLoadException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			activity.mProgressHandler.sendEmptyMessage(PdfReaderActivity.TABLOGIC_GOTO_ERROR_PAGENO);

		}
		activity.dismissDialog(15);
	}
}
