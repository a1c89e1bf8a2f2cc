package com.dalralio.pdfreader;

import android.widget.Toast;

import com.dalralio.R;

/**
 * Tells the user the document could not be opened.
 */
final class OpenErrorToastRunnable implements Runnable {
	final PdfReaderActivity activity;

	OpenErrorToastRunnable(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, R.string.open_file_failed, Toast.LENGTH_LONG).show();
	}
}
