/*
 * A click calls DictionaryLauncher.installColorDict with the activity; no other screen is opened
 * here.
 */
package com.dalralio.pdfreader;

import android.view.View;


final class OpenAboutListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	OpenAboutListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DictionaryLauncher.installColorDict(activity);
	}
}
