package com.dalralio.pdfreader;

/**
 * Opens the document on the open thread; the outcome goes back through the activity's handler.
 */
final class OpenDocumentRunnable implements Runnable {
	final PdfReaderActivity activity;
	final int pageNo;
	final int scale;
	final int pageModel;

	OpenDocumentRunnable(PdfReaderActivity activity, int pageNo, int scale, int pageModel) {
		this.activity = activity;
		this.pageNo = pageNo;
		this.scale = scale;
		this.pageModel = pageModel;
	}

	@Override
	public final void run() {
		activity.openDocumentBlock(pageNo, scale, pageModel);
	}
}
