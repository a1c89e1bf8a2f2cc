/*
 * Wraps a bitmap or a text in a WeChat media message and sends it through the WeChat SDK, either
 * to a chat or to the timeline. send also attaches a JPEG thumbnail whose longer side is scaled to
 * THUMB_SIZE. Both entry points end in sendReq, which registers APP_ID, tags the request with its
 * kind and the current time, and shows a toast when WeChat is missing or rejects the request.
 */
package com.dalralio.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dalralio.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares a page image or a text through WeChat, to a chat or to the moments (timeline).
 */
public final class WeixinShare {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final int THUMB_SIZE = 150;

	private WeixinShare() {
	}

	public static void send(Bitmap bitmap, Boolean timeline, Context context) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		// For example, a 600×300 bitmap gives a scale of 0.25 and a 150×75 thumbnail. Math.max(1,
		// …) keeps a very thin side from becoming 0 pixels, which createScaledBitmap would reject.
		float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		msg.thumbData = out.toByteArray();
		// timeline is a boxed Boolean, so a null value throws here on unboxing.
		sendReq(msg, "img", timeline.booleanValue(), context);
	}

	public static void shareText(String text, boolean timeline, Context context) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		sendReq(msg, "text", timeline, context);
	}

	private static void sendReq(WXMediaMessage msg, String kind, boolean timeline, Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the kind ("img" or "text") followed by the current milliseconds.
		req.transaction = kind + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// sendReq is only tried when WeChat is installed; a missing app and a refused request show
		// the same toast.
		if (!api.isWXAppInstalled() || !api.sendReq(req)) {
			Toast.makeText(context, R.string.weixin_not_installed, Toast.LENGTH_SHORT).show();
		}
	}
}
