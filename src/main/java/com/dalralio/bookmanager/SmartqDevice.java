package com.dalralio.bookmanager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The device's identity as sent to the servers (devicecode).
 */
public final class SmartqDevice {
	/**
	 * The Android id of the device; without a context, or when it is unknown, the build's serial.
	 */
	public static String getSmartqDeviceId(Context context) {
		String id = null;
		if (context != null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			id = Build.SERIAL;
		}
		return id;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}
}
