package com.dalralio.pdfreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.dalralio.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers for short messages, the network state, the storage directory, the screen
 * density and the system brightness.
 */
public final class MessageUtil {
	/**
	 * Set once the share side can take the generated picture; GenShareBitmapThread waits for it.
	 */
	public static volatile boolean isReady = false;

	private static final String KEY_LAST_UPDATE_CHECK = "last_update_check";

	// Screen density; the system value serves until init is called with a context.
	private static float density = Resources.getSystem().getDisplayMetrics().density;

	private MessageUtil() {
	}

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(float dp) {
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Shows the text as a short toast.
	 */
	public static void showMessage(String text, Context context) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns whether a network connection is up. When it is not and showTip is true, the
	 * connection failure message is shown.
	 */
	public static boolean checkNetwork(Context context, boolean showTip) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showTip) {
			showMessage(context.getString(R.string.cennect_failed), context);
		}
		return connected;
	}

	/**
	 * The update check runs at most once a day: true only on the first call of each day.
	 */
	public static boolean needCheckUpdate(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(prefs.getString(KEY_LAST_UPDATE_CHECK, null))) {
			return false;
		}
		prefs.edit().putString(KEY_LAST_UPDATE_CHECK, today).commit();
		return true;
	}

	/**
	 * The root of the external storage, or null when it is not mounted.
	 */
	public static String getStorageDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The system screen brightness as a window brightness from 0 to 1.
	 */
	public static float getSystemBrightness(Context context) {
		int value = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		return value / 255.0f;
	}
}
