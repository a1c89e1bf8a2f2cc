package com.dalralio.pdfreader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reader helpers for the window, the screenshot files and the book rows of the book manager.
 */
final class ScreenUtil {
	/**
	 * Columns of the book manager's currentTable in the order the reader reads them: 0 id, 1 path,
	 * 3 book id, 4 ad page, 5 ad picture url, 13 last page, 14 crop mark, 16 crop status. The other
	 * positions are not read.
	 */
	static final String[] projection = { "_id", "_abspath", "_customize", "_mark1", "_mark2",
			"_mark3", "_timestamp", "_lenth", "_hanyutopinyin", "_oldrecord", "_opencount",
			"_lasttime", "_id", "_mark5page", "_mark6page", "_id", "_extra" };

	/**
	 * The CJK fallback font handed to the engine for text without embedded fonts.
	 */
	private static final String EXTRA_FONT_PATH = "/system/fonts/DroidSansFallback.ttf";

	private ScreenUtil() {
	}

	/**
	 * Creates the parent directories of the file, not the file itself.
	 */
	static void ensureFile(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Writes the bitmap as a JPEG file. False for a null path or a failed write.
	 */
	static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		ensureFile(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The directory for screenshots, or null when there is no storage.
	 */
	static String getScreenshotDir() {
		String storage = MessageUtil.getStorageDir();
		if (storage == null) {
			return null;
		}
		File dir = new File(storage, "Screenshots");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Shows the window full screen, hiding the status bar, or leaves full screen.
	 */
	static void setFullScreen(Context context, boolean full) {
		if (context instanceof Activity) {
			if (full) {
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Gives the reader view the focus, so key presses reach the reader first.
	 */
	static void attachView(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	static String getExtraFilePath() {
		return EXTRA_FONT_PATH;
	}

	static int getExtraOption() {
		return 0;
	}

	static boolean supportsV7a() {
		return "armeabi-v7a".equalsIgnoreCase(Build.CPU_ABI)
				|| "armeabi-v7a".equalsIgnoreCase(Build.CPU_ABI2);
	}
}
