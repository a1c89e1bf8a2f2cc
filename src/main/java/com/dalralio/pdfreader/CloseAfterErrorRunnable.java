package com.dalralio.pdfreader;

/**
 * Leaves the reader after a failed open, the same way as the exit path.
 */
final class CloseAfterErrorRunnable implements Runnable {
	final PdfReaderActivity activity;

	CloseAfterErrorRunnable(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.doDestory();
	}
}
