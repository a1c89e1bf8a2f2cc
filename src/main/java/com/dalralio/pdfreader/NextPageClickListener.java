/*
 * Advances one page: closes comment mode, makes the next button fully opaque, turns by +1 through
 * gotoPage, then fades the turn buttons.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.exception.PageLoadException;

final class NextPageClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	NextPageClickListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			activity.closeComment();
			activity.mNextButton.getBackground().setAlpha(255);
			activity.mNextButton.invalidate();
			activity.mDocument.gotoPage(1, true);
			activity.fadeTraTurnPageButton(false, true);
		} catch (PageLoadException e) {
			// A page-load failure is only printed, and the button fade is skipped.
			e.printStackTrace();
		}
	}
}
