/*
 * Closes the share dialog, clears its thumbnail and calls saveBitmapToFile for the page and
 * selection with a null path. Unlike SaveBitmapClickListener, it runs without any network check.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class SaveBitmapToFileListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final int pageIndex;
	final int[] selection;

	SaveBitmapToFileListener(PdfReaderActivity activity, int pageIndex,
			int[] selection) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.selection = selection;
	}

	@Override
	public final void onClick(View v) {
		activity.removeDialog(PdfReaderActivity.DIALOG_SHARE_FULL);
		activity.mThumbPageImageView.setImageBitmap(null);
		activity.saveBitmapToFile(pageIndex, null, selection);
	}
}
