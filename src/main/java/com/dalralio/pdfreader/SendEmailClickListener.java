/*
 * Only with network available does this show the send_email message, close the share dialog and
 * clear its thumbnail, then mail the page on a SendEmailThread so the UI thread is not blocked.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.R;

final class SendEmailClickListener implements View.OnClickListener {
	final PdfReaderActivity activity;
	final int pageIndex;
	final int[] selection;

	SendEmailClickListener(PdfReaderActivity activity, int pageIndex,
			int[] selection) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.selection = selection;
	}

	@Override
	public final void onClick(View v) {
		if (MessageUtil.checkNetwork(activity, true)) {
			MessageUtil.showMessage(activity.getString(R.string.send_email),
					activity);
			activity.removeDialog(PdfReaderActivity.DIALOG_SHARE_FULL);
			activity.mThumbPageImageView.setImageBitmap(null);
			new SendEmailThread(this).start();
			// Set as soon as the thread starts, not when sending completes.
			activity.mIsShareUi = true;
		}
	}
}
