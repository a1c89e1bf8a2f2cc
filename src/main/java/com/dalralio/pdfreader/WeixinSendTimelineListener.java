/*
 * Same flow as WeixinSendListener except that it passes true to WeixinShare.send. Nothing happens
 * without network or when mWXBitmap is null.
 */
package com.dalralio.pdfreader;

import android.view.View;

import com.dalralio.wxapi.WeixinShare;

final class WeixinSendTimelineListener  implements View.OnClickListener {
	final PdfReaderActivity activity;

	WeixinSendTimelineListener(PdfReaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (MessageUtil.checkNetwork(activity, true)) {
			if (activity.mWXBitmap != null) {
				activity.removeDialog(PdfReaderActivity.DIALOG_SHARE_FULL);
				activity.mThumbPageImageView.setImageBitmap(null);
				WeixinShare.send(activity.mWXBitmap, Boolean.valueOf(true), activity);
			}
		}
	}

}
