/*
 * Background thread that renders the current screen view for a page and selection into a bitmap
 * file and reports the outcome to the activity's handler.
 */
package com.dalralio.pdfreader;

import android.graphics.Path;
import android.os.Message;

final class GenBitmapThread extends Thread {
	final PdfReaderActivity activity;
	final String fileName;
	final Path path;
	final int pageIndex;
	final int[] selection;

	GenBitmapThread(PdfReaderActivity activity, String fileName, Path path,
			int pageIndex, int[] selection) {
		this.activity = activity;
		this.fileName = fileName;
		this.path = path;
		this.pageIndex = pageIndex;
		this.selection = selection;
	}
	@Override
	public final void run() {
		int success = activity.genCurScreenViewBmp(fileName, path, pageIndex,
				selection) ? 1 : 0;
		// Message 308 carries 1 in arg1 on success and 0 on failure, so the UI thread learns the
		// result without views being touched from here.
		Message msg = new Message();
		msg.what = 308;
		msg.arg1 = success;
		activity.mProgressHandler.sendMessage(msg);
	}
}
