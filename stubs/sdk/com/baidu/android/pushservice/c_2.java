// Stand-in for the push SDK's manager as the app calls it (obfuscated name).
package com.baidu.android.pushservice;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * There is no push server: a bind is answered at once on this device with the broadcast the app's
 * receiver expects, its ids made from the key and the device; tags are only kept here.
 */
public class c_2 {
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** Error code of a bind without an API key or access token. */
	static final int ERROR_NO_KEY = 1;
	/** The tags last set. */
	public static final List<String> tags = new ArrayList<String>();

	/** Binds this device, with the app's API key (loginType 0) or a user's access token (1). */
	public static void a(Context context, int loginType, String key) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		String content = "";
		if (TextUtils.isEmpty(key)) {
			intent.putExtra("error_msg", ERROR_NO_KEY);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			String appId = Integer.toHexString(key.hashCode());
			String channelId = Integer.toHexString((context.getPackageName() + device).hashCode());
			String userId = Integer.toHexString((loginType + key + device).hashCode());
			intent.putExtra("error_msg", 0);
			content = "{\"response_params\":{\"appid\":\"" + appId + "\",\"channel_id\":\"" + channelId
					+ "\",\"user_id\":\"" + userId + "\"}}";
		}
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}

	/** Sets the tags this device is reached by. */
	public static void a(Context context, List<String> newTags) {
		tags.clear();
		tags.addAll(newTags);
	}
}
