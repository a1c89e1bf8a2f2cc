/*
 * Background thread that renders the page bitmap as GenBitmapThread does, then waits for
 * MessageUtil.isReady before broadcasting the MicroBlog.interuptThread intent; if rendering fails,
 * nothing is sent.
 */
package com.dalralio.pdfreader;

import android.content.Intent;
import android.graphics.Path;

final class GenShareBitmapThread extends Thread {
	final PdfReaderActivity activity;
	final String fileName;
	final Path path;
	final int pageIndex;
	final int[] selection;

	GenShareBitmapThread(PdfReaderActivity activity, String fileName, Path path,
			int pageIndex, int[] selection) {
		this.activity = activity;
		this.fileName = fileName;
		this.path = path;
		this.pageIndex = pageIndex;
		this.selection = selection;
	}
	@Override
	public final void run() {
		if (activity.genCurScreenViewBmp(fileName, path, pageIndex, selection)) {
			Intent intent = new Intent("MicroBlog.interuptThread");
			// wait until the share side is ready before broadcasting
			while (!MessageUtil.isReady) {
				// Polls once per second. An interrupt is only printed and the loop keeps waiting,
				// so the thread blocks until the flag is set.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			activity.sendBroadcast(intent);
		}
	}
}
