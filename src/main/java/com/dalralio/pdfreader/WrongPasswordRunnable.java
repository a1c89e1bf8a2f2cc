package com.dalralio.pdfreader;

import com.dalralio.R;

/**
 * Asks for the password again after a wrong one. The managed dialog is removed first so that it is
 * built again with the new hint.
 */
final class WrongPasswordRunnable implements Runnable {
	final PdfReaderActivity activity;

	WrongPasswordRunnable(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.mPasswdHint = activity.getString(R.string.wrong_password);
		activity.removeDialog(1);
		activity.showDialog(1);
	}
}
