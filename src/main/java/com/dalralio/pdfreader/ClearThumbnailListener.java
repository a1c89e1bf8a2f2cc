/*
 * Closes the full share dialog and clears the thumbnail image view's bitmap, leaving the page
 * unshared and nothing saved.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class ClearThumbnailListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	ClearThumbnailListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.removeDialog(PdfReaderActivity.DIALOG_SHARE_FULL);
		activity.mThumbPageImageView.setImageBitmap(null);
	}
}
