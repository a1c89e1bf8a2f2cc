/*
 * Installs itself as the process-wide handler for uncaught exceptions and remembers the handler it
 * replaced. When a non-null throwable arrives, it starts a CrashNoticeThread, waits three seconds
 * and exits through PdfReaderApplication.exitApp. A null throwable is passed on to the earlier
 * handler if there is one. Nothing is caught until init has run with a context.
 */
package com.dalralio.pdfreader;

import android.content.Context;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** CrashHandler */
public class CrashHandler
		implements
			java.lang.Thread.UncaughtExceptionHandler {

	private static final String tag = CrashHandler.class.getName();

	/** CrashHandler */
	private static CrashHandler instance = new CrashHandler();

	/** context*/
	Context context;

	/**
	 * Thread.UncaughtExceptionHandler
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Map
	 */
	private Map crashInfo = new HashMap();

	/**
	 * SimpleDateFormat
	 * */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
			Locale.CHINESE);

	private CrashHandler() {

	}

	/**
	 * @return CrashHandler
	 */
	public static CrashHandler getInstance() {

		return instance;
	}

	/**
	 * init
	 * 
	 * @param context
	 */
	public void init(Context context) {

		this.context = context;

		// The previous handler is saved before being replaced so that uncaughtException can still
		// delegate to it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		boolean result = handle(ex);

		// handle returns false only for a null throwable. If there is also no previous handler,
		// control falls to the else branch and the app still exits.
		if (!result && defaultHandler != null)

		{

			defaultHandler.uncaughtException(thread, ex);

		}

		else {

			try {
				// Gives the CrashNoticeThread started in handle up to 3000 ms to run before the
				// process exits.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				String message = "error : " + e.toString();
			}
			PdfReaderApplication.exitApp();
		}

	}

	/**
	 * @param ex
	 * 
	 * @return true/false
	 */

	private boolean handle(Throwable ex) {

		// Returns true once the notice thread has started. The throwable itself is not passed to
		// that thread.
		if (ex == null) {

			return false;
		}

		new CrashNoticeThread(this).start();

		return true;
	}
}
