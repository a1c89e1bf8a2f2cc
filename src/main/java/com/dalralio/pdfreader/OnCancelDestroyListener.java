/*
 * When the dialog it is attached to is cancelled, dismisses that dialog and then has the reader
 * activity tear itself down through doDestory.
 */
package com.dalralio.pdfreader;

import android.content.DialogInterface;

final class OnCancelDestroyListener implements DialogInterface.OnCancelListener {
	final PdfReaderActivity activity;

	OnCancelDestroyListener(final PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		dialog.dismiss();
		activity.doDestory();
	}
}
