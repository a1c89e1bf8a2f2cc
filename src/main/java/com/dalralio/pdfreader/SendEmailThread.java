/*
 * Runs sendPdfEmailTest off the UI thread, using the listener's page and selection and a null
 * path.
 */
package com.dalralio.pdfreader;

final class SendEmailThread extends Thread {
	final SendEmailClickListener owner;

	SendEmailThread(SendEmailClickListener clickListener) {
		owner = clickListener;
	}

	@Override
	public final void run() {
		owner.activity.sendPdfEmailTest(owner.pageIndex, null, owner.selection);
	}
}
