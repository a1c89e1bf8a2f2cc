/*
 * Only with network available does this close the share dialog, clear its thumbnail and call
 * saveBitmap for the page and selection with true and no path. Without network, nothing closes.
 */
package com.dalralio.pdfreader;

import android.view.View;

final class SaveBitmapClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final int pageIndex;
	final int[] selection;

	SaveBitmapClickListener(PdfReaderActivity activity, int pageIndex,
			int[] selection) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.selection = selection;
	}

	@Override
	public final void onClick(View v) {
		if (MessageUtil.checkNetwork(activity, true)) {
			activity.removeDialog(PdfReaderActivity.DIALOG_SHARE_FULL);
			activity.mThumbPageImageView.setImageBitmap(null);
			activity.saveBitmap(pageIndex, true, null, selection);
		}
	}
}
