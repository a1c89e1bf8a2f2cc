// Stand-in for the push SDK's logger as the app calls it (obfuscated name): writes to the log.
package com.baidu.android.a.a;

import android.util.Log;

public class a_2 {
	public static void a(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void b(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
