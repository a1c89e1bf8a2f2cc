/*
 * Sends a selected word to an external dictionary app as a search intent, and offers to install
 * that app from the market when it is missing. lookupWord cuts the query down to one word before
 * starting the activity. If no activity handles the intent, it shows the activity's install
 * dialog. installColorDict opens the market listing and shows a message when no market app
 * responds.
 */
package com.dalralio.pdfreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;


import java.util.regex.Pattern;

public abstract class DictionaryLauncher {

	/**
	 * Keeps the text up to the first space found at index 1 or later, then removes all whitespace.
	 * For example, " hello world" finds a space at 6, which gives " hello" and then "hello". A
	 * null input gives "".
	 */
	private static String cleanQuery(String s) {
		String s1 = "";
		if (s == null) {
			return "";
		}
		String stringBuilder;
		try {
			int i = s.indexOf(" ", 1);
			if (i > 0) {
				s = s.substring(0, i);
			}
			stringBuilder = Pattern.compile("\\s*|\t|\r|\n").matcher(s)
					.replaceAll("");
		} catch (Exception e) {
			// On any exception, the text as cut so far is used without whitespace removal.
			stringBuilder = s;
		}
		s1 = stringBuilder;
		return s1;

	}

	public static void installColorDict(Activity activity) {
		if (!openMarket(activity, "com.socialnmobile.colordict")) {
			MessageUtil.showMessage("install failed," + "please ensure Market is exit.",
					activity);
		}
	}

	public static void lookupWord(Activity activity, String s) {
		Intent intent = new Intent(
				"colordict.intent.action.SEARCH");
		intent.addFlags(0x10000000);
		android.view.WindowManager windowmanager;
		DisplayMetrics displaymetrics;
		intent.putExtra("EXTRA_QUERY", cleanQuery(s));
		try {
			windowmanager = activity.getWindowManager();
			displaymetrics = new DisplayMetrics();// 用来展示手机屏幕分辨率
			windowmanager.getDefaultDisplay().getMetrics(
					displaymetrics);
			intent.putExtra("EXTRA_HEIGHT", 300);
			intent.putExtra("EXTRA_GRAVITY", 80);
			activity.startActivity(intent);
			return;

		} catch (ActivityNotFoundException activitynotfoundexception) {
			// Reached when no installed app handles the search action.
			activity.showDialog(PdfReaderActivity.DIALOG_INSTALL_COLOR);
		}

	}

	private static boolean openMarket(Activity activity, String s) {
		try {
			Intent intent1 = new Intent("android.intent.action.VIEW",
					Uri.parse((new StringBuilder()).append("market://details?id=").append(s).toString()));
			activity.startActivity(intent1);
			return true;

		} catch (ActivityNotFoundException activitynotfoundexception) {
			return false;
		}

	}
}
