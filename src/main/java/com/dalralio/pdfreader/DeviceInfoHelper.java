package com.dalralio.pdfreader;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the device serial number and device id from the engine once and keeps them in the
 * preferences.
 */
final class DeviceInfoHelper {
	static final String KEY_DEVICE_SN = "device_sn";
	static final String KEY_DEVICE_UUID = "device_uuid";
	final PdfReaderActivity activity;

	DeviceInfoHelper(PdfReaderActivity activity) {
		this.activity = activity;
	}

	void collectInfo() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getString(KEY_DEVICE_SN, null) == null) {
			prefs.edit().putString(KEY_DEVICE_SN, PdfRender.nativeGetDeviceSN())
					.putString(KEY_DEVICE_UUID, PdfRender.nativeGetSmartQUUID(activity, false))
					.commit();
		}
	}
}
