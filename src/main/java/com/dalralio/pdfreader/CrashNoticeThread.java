package com.dalralio.pdfreader;

import android.os.Looper;
import android.widget.Toast;

import com.dalralio.R;

/**
 * Shows the crash notice from its own looper, since the crashed thread may be the main one. It is
 * a daemon, so its loop does not keep the process alive.
 */
final class CrashNoticeThread extends Thread {
	final CrashHandler handler;

	CrashNoticeThread(CrashHandler handler) {
		this.handler = handler;
		setDaemon(true);
	}

	@Override
	public final void run() {
		Looper.prepare();
		Toast.makeText(handler.context, R.string.crash_notice, Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
