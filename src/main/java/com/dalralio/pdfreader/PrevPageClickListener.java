/*
 * Goes back one page, unless the slide-out menu is open, in which case the click only closes the
 * menu. Page turning mirrors NextPageClickListener, using -1 and reversed fade flags.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.pdfreader.exception.PageLoadException;

final class PrevPageClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	PrevPageClickListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			if (activity.menuScrollLayout.isOpen()) {
				activity.menuScrollLayout.close();
			} else {
				activity.closeComment();
				activity.mPrevButton.getBackground().setAlpha(255);
				activity.mPrevButton.invalidate();
				activity.mDocument.gotoPage(-1, true);
				activity.fadeTraTurnPageButton(true, false);
			}

		} catch (PageLoadException e) {
			// Load errors are only printed, and the fade call is skipped.
			e.printStackTrace();
		}
	}
}
