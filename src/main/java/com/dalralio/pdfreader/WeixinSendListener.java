/*
 * Only with network and a prepared mWXBitmap does this close the share dialog, clear its thumbnail
 * and send the bitmap through WeixinShare with false. Otherwise the dialog stays open.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.wxapi.WeixinShare;

final class WeixinSendListener implements View.OnClickListener {
	final PdfReaderActivity activity;

	WeixinSendListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (MessageUtil.checkNetwork(activity, true)) {
			if (activity.mWXBitmap != null) {
				activity.removeDialog(PdfReaderActivity.DIALOG_SHARE_FULL);
				activity.mThumbPageImageView.setImageBitmap(null);
				WeixinShare.send(activity.mWXBitmap, Boolean.valueOf(false), activity);
			}
		}
	}
}
