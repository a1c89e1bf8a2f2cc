/*
 * Holds one pending Weibo share per Context. getSession replaces the single static session
 * whenever a different Context asks for it. waitForImage then stores the text and image path,
 * registers the receiver for ACTION_IMAGE_READY once, and raises MessageUtil.isReady. When that
 * broadcast arrives, onReceive takes the path, lowers the flag and passes the share to
 * ShareManager. clear unregisters the receiver and lowers the same shared flag.
 */
package com.dalralio.pdfreader.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dalralio.pdfreader.MessageUtil;

/**
 * A Weibo share waiting for its image: it tells the image writer it is ready
 * (MessageUtil.isReady) and posts the share when the writer broadcasts "MicroBlog.interuptThread".
 */
public final class WeiboSession extends BroadcastReceiver {
	public static final String ACTION_IMAGE_READY = "MicroBlog.interuptThread";
	private static WeiboSession session;

	private final Context context;
	private String text;
	private String imagePath;
	private boolean registered;

	private WeiboSession(Context context) {
		this.context = context;
	}

	static synchronized WeiboSession getSession(Context context) {
		// A new Context gets a fresh session, and clear first unregisters the old receiver from
		// the Context it was registered with.
		if (session == null || session.context != context) {
			clear();
			session = new WeiboSession(context);
		}
		return session;
	}

	void waitForImage(String text, String imagePath) {
		this.text = text;
		this.imagePath = imagePath;
		if (!registered) {
			IntentFilter filter = new IntentFilter(ACTION_IMAGE_READY);
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
			registered = true;
		}
		MessageUtil.isReady = true;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String path = imagePath;
		// The path is emptied before sharing, so a second broadcast without a new waitForImage
		// posts nothing.
		imagePath = null;
		MessageUtil.isReady = false;
		if (path != null) {
			ShareManager.getInstance().share(text, path);
		}
	}

	/** Drops the waiting share. */
	public static synchronized void clear() {
		if (session != null && session.registered) {
			// An IllegalArgumentException from unregisterReceiver is swallowed, so clearing goes
			// on to reset the session and the flag.
			try {
				session.context.unregisterReceiver(session);
			} catch (IllegalArgumentException e) {
			}
		}
		session = null;
		MessageUtil.isReady = false;
	}
}
