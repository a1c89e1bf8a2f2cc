package com.dalralio.bookstore.cache;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dalralio.bookmanager.SmartqDevice;
import com.dalralio.pdfreader.PdfReaderApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The store's cache folders (set by DownloadUtil.setBasePath), the sample size covers are decoded with, and the
 * parameters every store request carries.
 */
public final class CachePath {
	/** Covers of books and issues. */
	public static String coversPath;
	/** Temporary files, emptied by the cache cleanup. */
	public static String listsPath;
	/** Covers of past issues. */
	public static String detailsPath;
	/** Advertisement pictures. */
	public static String advsPath;
	/** Sample size covers are decoded with: 8 on screens of 600 pixels or less. */
	public static int sampleSize = 1;

	private CachePath() {
	}

	/**
	 * Adds the device and software parameters, URL-encoded, to params (a new map when null) and returns it. withUser
	 * also adds the e-mail of the registered user.
	 */
	public static Map addCommonParams(Map params, boolean withUser) {
		Map result = params == null ? new HashMap() : params;
		Context context = PdfReaderApplication.getContext();
		result.put("devicecode", DownloadUtil.urlEncode(SmartqDevice.getSmartqDeviceId(context)));
		result.put("os", DownloadUtil.urlEncode(Build.VERSION.RELEASE));
		result.put("osversion", String.valueOf(Build.VERSION.SDK_INT));
		result.put("devicetype", DownloadUtil.urlEncode(Build.MODEL));
		result.put("channel", "HHCN");
		result.put("ie", "UTF-8");
		result.put("v", "1.0");
		if (withUser) {
			String email = PreferenceManager.getDefaultSharedPreferences(context).getString("userEmail", null);
			result.put("email", DownloadUtil.urlEncode(email));
		}
		return result;
	}
}
