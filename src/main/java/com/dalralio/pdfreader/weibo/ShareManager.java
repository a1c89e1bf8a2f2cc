package com.dalralio.pdfreader.weibo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalralio.R;
import com.dalralio.pdfreader.ScreenshotProvider;

/**
 * Shares a text, and optionally an image file, on Sina Weibo through its app (any app that takes
 * the share when it is missing). An image that is still being written is posted once the writer
 * signals it (see WeiboSession).
 */
public final class ShareManager {
	static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static ShareManager instance;
	private static Context context;

	private ShareManager() {
	}

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public static void init(Context ctx) {
		context = ctx;
	}

	/** Shares the image that is being written to imagePath, once it is ready. */
	public void shareImage(String text, String imagePath) {
		WeiboSession.getSession(context).waitForImage(text, imagePath);
	}

	/**
	 * Shares at once: a text, or a text with an image file that already exists in the screenshot
	 * directory, lent through ScreenshotProvider.
	 */
	public void share(String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (imagePath != null) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, ScreenshotProvider.getUri(imagePath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		try {
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			intent.setPackage(WEIBO_PACKAGE);
		} catch (PackageManager.NameNotFoundException e) {
			intent = Intent.createChooser(intent, context.getString(R.string.select_button_share));
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
