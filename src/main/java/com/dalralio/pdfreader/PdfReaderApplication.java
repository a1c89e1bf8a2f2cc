package com.dalralio.pdfreader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActivationUtil;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.pdfreader.weibo.WeiboSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * the class responsible for app stub and app level object holder hold reference
 */
public class PdfReaderApplication extends Application {
	/**
	 * The device class is chosen once in onCreate and stays low-end until then.
	 */
	public static int TYPE_LOW_END = 0x01;
	public static int TYPE_HIGH_END = 0x02;
	public static int deviceType = TYPE_LOW_END;
	/**
	 * The edition this build is published for; the book manager tells users on the other kind of
	 * device to install the matching one.
	 */
	public static final int ownChannel = 1;
	public static final int publicChannel = 2;
	public static int channel = publicChannel;
	
	private static int NO_SCREEN = -1;
	private boolean ready;
	private static Context appContext;
	private static Handler handler;
	private static List activities = new ArrayList();
	private Vector listeners;
	private Engine engine;
	private MediaScanner appHelper = null;
	private HistoryManager historyManager = null;
	private static BookItem currentBook;
	private static boolean bookIsFree;
	
    public static void addActivity(Activity activity) {
		activities.add(new WeakReference(activity));
	}

	public static void setHandler(Handler handler2) { 
		handler = handler2;
	}

	/**
	 * A book counts as free when its activation check returns null. Passing null clears the
	 * current book but leaves bookIsFree as it was.
	 */
	public static void setCurrentBook(BookItem book){
		currentBook = book;
		if(book != null){
			String returnData = null;
			if(book.isFinished()){
				String bookId = ActivationUtil.getBookId(book.getBaseName()); 
				book.getFileSize();
				returnData = ActivationManager.checkFinishedBook(bookId);
			}else{
				String bookId = ActivationUtil.getBookId(book.getBaseName());
				book.getFileSize();
				returnData = ActivationManager.checkBook(bookId);
			}
			if(returnData == null){
				bookIsFree = true;
			}else{
				bookIsFree = false;
			}
		}
	}
	/**
	 * Quit the app
	 */
    public static void exitApp() {
		// Every registered activity is finished before the process is killed. Nothing is ever
		// removed from this list; it holds a weak reference to every activity added.
		Iterator it = activities.iterator();
		while (it.hasNext()) {
			Activity activity = (Activity) ((WeakReference) it.next()).get();
			if (activity != null) {
				activity.finish();
			}
		}
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static Context getContext() {
		return appContext;
	}

	public static Handler getHandler() {
		return handler;
	}
	/**
	 * The preview is reset only for a free book. Returns whether a book was open.
	 */
	public static boolean closeCurrentBook(){
		if(currentBook != null){
			if(bookIsFree){
				currentBook.resetPreview();
			}
			currentBook = null;
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Returns the engine, creating it for the given view on first use.
	 * 
	 * @param documentView
	 * @return
	 */
	public final Engine getEngine(final PageController documentView) {
		// Created once. Later calls ignore documentView until release() clears the engine.
		if (engine == null) {
			engine = new ListenerDispatcher(documentView);
		}
		return engine;
	}

	public final MediaScanner getAppHelper() {
		return appHelper;
	}

	public final synchronized HistoryManager getHistoryManager() {
		if (historyManager == null) {
			historyManager = new HistoryManager(this);
		}
		return historyManager;
	}

	/**
	 * Add listener to monitor entry function
	 */
	public final void addListener(final ReaderListener listener) {
		listeners.add(listener);
	}

	/**
	 * whether or not that background be initialized
	 */
	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Notifies all registered listeners to refresh
	 */
	public final void notifyListeners() {
		// The iterator is fail-fast, so refreshAdapter must not add or remove listeners while this
		// runs.
		Iterator it = listeners.iterator();
		while (it.hasNext()) {
			final ReaderListener listener = (ReaderListener) it.next();
			listener.refreshAdapter();
		}
	}

	/**
	 * Remove the listen entrance function
	 */
	public final void removeListener(final ReaderListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Releases the engine, the listeners and the app level singletons
	 */
	public final void release() {
		// The engine is nulled so that the next getEngine call builds a new one.
		if (engine != null) {
			engine.release();
			engine = null;
		}
		listeners.clear();
		BookmarkManager.release();
		WeiboSession.clear();
		TextSelectAction.getInstanse().clearSelectAction();
		AppSettings.getSettingInstanse().clear();
		SearchAction.getInstance().clear();
	}

	/**
	 * whether or not that background be initialized
	 */
	public final boolean isReady() {
		return ready;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first so that failures in the rest of onCreate reach the crash handler.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Register UncaughtExceptionHandler
		crashHandler.init(getApplicationContext());

		appContext = this;
		listeners = new Vector();

		// Blacklisted models are treated as low-end, and low-end devices also get publicVersion
		// set to false.
		if(AppSettings2.isBlacklistedModel(Build.MODEL)){
			deviceType = TYPE_LOW_END;
		}else{
			deviceType = TYPE_HIGH_END;
		}
		
		if(deviceType == TYPE_LOW_END){
			AppSettings2.publicVersion = false;
		}else{
			AppSettings2.publicVersion = true;
		}
		appHelper= new MediaScanner(this);
	}

}
