// Stand-in for the WeChat SDK's factory: the handle it makes hands a share request to the WeChat app, if installed.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Unlike the WeChat SDK, this stub's handle accepts registration only for the app id it was
 * created with, and shares by starting a plain send intent aimed at the WeChat package.
 */
public final class WXAPIFactory {
	static final String WECHAT_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	private static final class Api implements IWXAPI {
		private final Context context;
		private final String appId;
		private String registered;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			if (!id.equals(appId)) {
				return false;
			}
			registered = id;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (registered == null) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WECHAT_PACKAGE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("appId", registered);
			intent.putExtra("transaction", req.transaction);
			intent.putExtra("scene", req.scene);
			intent.putExtra("thumbData", req.message.thumbData);
			if (req.message.mediaObject instanceof WXTextObject) {
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, ((WXTextObject) req.message.mediaObject).text);
			} else {
				intent.setType("image/jpeg");
				intent.putExtra("imageData", ((WXImageObject) req.message.mediaObject).imageData);
			}
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}
}
