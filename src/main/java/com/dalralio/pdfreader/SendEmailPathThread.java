/*
 * Background thread that calls sendPdfEmailTest with a page, a Path and a selection. It differs
 * from SendEmailThread only by passing the given path instead of null.
 */
package com.dalralio.pdfreader;

import android.graphics.Path;

final class SendEmailPathThread extends Thread {
	final PdfReaderActivity activity;
	final int pageIndex;
	final Path path;
	final int[] selection;

	SendEmailPathThread(PdfReaderActivity activity, int pageIndex, Path path,
			int[] selection) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.path = path;
		this.selection = selection;
	}

	@Override
	public final void run() {
		activity.sendPdfEmailTest(pageIndex, path, selection);
	}
}
