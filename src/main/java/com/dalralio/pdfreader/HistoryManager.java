package com.dalralio.pdfreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The files read last, newest first, one path a line in the preferences. A file read again moves
 * to the front, and only the newest MAX_COUNT are kept.
 */
public final class HistoryManager {
	static final String KEY_HISTORY = "reader_history";
	private static final int MAX_COUNT = 20;
	private final Context context;

	HistoryManager(Context context) {
		this.context = context;
	}

	public synchronized void addHistory(String path) {
		if (path == null) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		StringBuilder history = new StringBuilder(path);
		int count = 1;
		for (String old : prefs.getString(KEY_HISTORY, "").split("\n")) {
			if (count < MAX_COUNT && old.length() > 0 && !old.equals(path)) {
				history.append('\n').append(old);
				count++;
			}
		}
		prefs.edit().putString(KEY_HISTORY, history.toString()).commit();
	}
}
