package com.dalralio.bookmanager.active;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.bookmanager.PinyinUtil;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.folderlist.FolderAdapter;
import com.dalralio.bookmanager.folderlist.ItemState;
import com.dalralio.bookmanager.model.VirtualFolder;
import com.dalralio.bookmanager.preview.BookIconFactory;
import com.dalralio.bookmanager.preview.FileType;
import com.dalralio.pdfreader.PdfReaderApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shelf's core: one instance from init to destroy. It holds the books of the database filed by
 * storage (StorageCoverManager), one task queue, the listeners that get the queue and every event,
 * the search text and the downloads. Store scans, mount changes and reads run on the queue.
 */
public class ActivationManager {
	static final String TAG = ActivationManager.class.getSimpleName();
	/** Suffix of a file while it downloads; four characters, which BookItem cuts off. */
	static final String DOWNLOAD_SUFFIX = ".tmp";
	private static final String[] BOOK_COLUMNS = { "_id", "_abspath", "_customize", "_timestamp", "_lenth",
			"_opencount", "_lasttime", "_hanyutopinyin" };
	static Context appContext;
	static Handler handler;
	private static ActivationManager instance = null;
	private static final HashSet<String> scannedDirectories = new HashSet<String>();

	StorageCoverManager coverManager;
	ArrayList<String> mountedDisks = new ArrayList<String>();
	ArrayList<String> unmountedDisks = new ArrayList<String>();
	TaskDispatcher taskQueue;
	private final Handler workHandler;
	private final CopyOnWriteArrayList<ActiveStateListener> listeners = new CopyOnWriteArrayList<ActiveStateListener>();
	private MediaMountReceiver mountReceiver = null;
	private Object eventData = null;
	private String searchText = "";
	private BookItem recentBook = null;
	final ArrayList<DownloadRunnable> downloads = new ArrayList<DownloadRunnable>();
	final HashMap<BookItem, DownloadRunnable> failedDownloads = new HashMap<BookItem, DownloadRunnable>();
	private ExecutorService downloadExecutor = null;

	private ActivationManager(Handler workHandler) {
		this.workHandler = workHandler;
		this.coverManager = StorageCoverManager.getInstance();
		this.taskQueue = new TaskDispatcher();
	}

	/**
	 * Creates the instance once and starts what the book manager needs before anything posts or
	 * draws: the reader's handler (when the reader has not set one), the cover factory and pinyin.
	 */
	public static ActivationManager init(Context context, Handler mainHandler, Handler workHandler) {
		if (instance == null) {
			appContext = context.getApplicationContext();
			handler = mainHandler;
			if (PdfReaderApplication.getHandler() == null) {
				PdfReaderApplication.setHandler(mainHandler);
			}
			BookIconFactory.init(appContext);
			PinyinUtil.initPinyin();
			instance = new ActivationManager(workHandler);
		}
		return instance;
	}

	public static ActivationManager getInstance() {
		return instance;
	}

	public static void destroy() {
		ActivationManager manager = instance;
		if (manager != null) {
			instance = null;
			manager.stopManagingObserver(null);
			synchronized (manager.taskQueue.taskQueue) {
				manager.taskQueue.stopped = true;
				manager.taskQueue.taskQueue.clear();
				manager.taskQueue.taskQueue.notifyAll();
			}
			if (manager.downloadExecutor != null) {
				manager.downloadExecutor.shutdownNow();
			}
		}
	}

	/**
	 * Watches storage being mounted and removed, and queues the first store scan.
	 */
	public final void start() {
		if (mountReceiver == null) {
			mountReceiver = new MediaMountReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addDataScheme("file");
			if (Build.VERSION.SDK_INT >= 33) {
				appContext.registerReceiver(mountReceiver, filter, null, workHandler, Context.RECEIVER_EXPORTED);
			} else {
				appContext.registerReceiver(mountReceiver, filter, null, workHandler);
			}
		}
		taskQueue.enqueue(new ScanStoreTask(this), RefreshType.AtLast);
	}

	/**
	 * On coming back to the app: books whose files went away meanwhile leave the shelf.
	 */
	public final void resume() {
		if (coverManager.removeMissingFiles()) {
			notifyEvent(ActiveEvent.BooksChanged);
		}
	}

	/**
	 * Drops one listener, or all of them for null, and stops watching storage.
	 */
	public final void stopManagingObserver(ActiveStateListener listener) {
		if (listener == null) {
			listeners.clear();
		} else {
			listeners.remove(listener);
		}
		if (mountReceiver != null) {
			try {
				appContext.unregisterReceiver(mountReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			mountReceiver = null;
		}
	}

	/**
	 * The listener is handed the task queue at once and gets every event from then on, on the main
	 * thread.
	 */
	public final void registerListener(ActiveStateListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			listener.onDispatcherChanged(taskQueue);
		}
	}

	/**
	 * Listeners get events on the main thread; an event sent from another thread is posted there,
	 * in the order sent.
	 */
	public final void notifyEvent(final ActiveEvent event) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyEvent(event);
				}
			});
			return;
		}
		for (ActiveStateListener listener : listeners) {
			listener.onMountStateChanged(event);
		}
	}

	/**
	 * What the next event is about (a deleted net-disk file, the folder waiting for a login);
	 * read back with getTarget.
	 */
	public final void setEventData(Object data) {
		eventData = data;
	}

	public final Object getTarget() {
		return eventData;
	}

	public final BookItem getRecentBook() {
		return recentBook;
	}

	public final void notifyNetChanged() {
		notifyEvent(ActiveEvent.ReDrawItem);
	}

	/**
	 * Filters the shelf by name or pinyin; "" shows all again.
	 */
	public final void search(String text) {
		searchText = text == null ? "" : text;
		notifyEvent(ActiveEvent.SearchTxt);
	}

	/**
	 * True while the shelf is filtered by a search.
	 */
	public final boolean isSearching() {
		return searchText.length() > 0;
	}

	/**
	 * The shelf's books of a folder under the current search: all books for the default folder
	 * (type 4097), else those filed under the folder's name. An empty result reports why to sr.
	 */
	public final ArrayList loadBooks(VirtualFolder folder, ScanResult sr) {
		if (coverManager.getAllStoreDiskPaths().isEmpty()) {
			sr.report(ActiveEvent.NoStoreDisk);
			return new ArrayList();
		}
		if (folder == null || folder.getType() == VirtualFolder.TYPE_DEFAULT) {
			return coverManager.getCoverObjects(searchText, appContext, sr, true);
		}
		return coverManager.getCategoryObjects(folder.getName(), searchText, appContext, sr);
	}

	/**
	 * Reads the database again into the held books.
	 */
	public final void rescan() {
		taskQueue.enqueue(new ScanStoreTask(this), RefreshType.AtLast);
	}

	/**
	 * The import ends with setPaused(false): the held books were cleared and are read again.
	 */
	public final void setPaused(boolean paused) {
		if (!paused) {
			rescan();
		}
	}

	/**
	 * Fills the held books from the database rows whose files exist, and downloads in progress.
	 * A rescan keeps the books already held (see StorageCoverManager.refreshMountedDisks).
	 */
	static void scanStore(ActivationManager owner, boolean rescan) {
		StorageCoverManager manager = owner.coverManager;
		if (manager.getAllStoreDiskPaths().isEmpty()) {
			owner.notifyEvent(ActiveEvent.NoStoreDisk);
			return;
		}
		if (!rescan) {
			manager.clearAllLists();
		}
		Cursor cursor = appContext.getContentResolver().query(BooksDBProvider.CONTENT_URI, BOOK_COLUMNS,
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					BookItem book = owner.readBook(cursor);
					if (book != null) {
						manager.addCoverObject(book);
					}
				}
			} finally {
				cursor.close();
			}
		}
		owner.notifyEvent(ActiveEvent.BooksChanged);
	}

	private BookItem readBook(Cursor cursor) {
		String path = cursor.getString(1);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(BooksDBProvider.CONTENT_URI, cursor.getLong(0));
		if (path.endsWith(DOWNLOAD_SUFFIX)) {
			synchronized (downloads) {
				for (DownloadRunnable download : downloads) {
					if (path.equals(download.book.getFilePath())) {
						return download.book;
					}
				}
				for (BookItem failed : failedDownloads.keySet()) {
					if (path.equals(failed.getFilePath())) {
						return failed;
					}
				}
			}
			// Left over from an earlier run: shown as a failed download.
			BookItem book = BookItem.createWithState(ItemState.Down);
			book.initFromUri(Uri.fromFile(new File(path)), path, cursor.getLong(3));
			book.setDbUri(row);
			book.setPinyin(cursor.getString(7));
			book.updateDownloadStatus(0x802);
			return book;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		String pinyin = cursor.getString(7);
		if (TextUtils.isEmpty(pinyin)) {
			pinyin = PinyinUtil.toPinyin(splitFileName(path)[0]);
		}
		long length = cursor.getLong(4);
		BookItem book = BookItem.createWithState(ItemState.Normal);
		book.initFromDatabase(row, path, cursor.getString(2), cursor.getLong(3), length > 0 ? length : file.length(),
				cursor.getInt(5), cursor.getLong(6), pinyin);
		return book;
	}

	/**
	 * Queues the read bookkeeping of a book being opened (open count, last time, current book).
	 */
	public final void openBook(BookItem book) {
		taskQueue.enqueue(new ReadUpdateTask(this, book), RefreshType.AtLast);
	}

	/**
	 * The book just read becomes the recent one; a book not held yet is filed.
	 */
	public final void updateBook(BookItem book) {
		recentBook = book;
		if (coverManager.findCoverObject(book.getFilePath()) == null) {
			coverManager.addCoverObject(book);
		}
	}

	/**
	 * Puts a book of the file manager on the shelf (true) or takes it off (false).
	 */
	public final void updateBook(BookItem book, boolean add) {
		ContentResolver resolver = appContext.getContentResolver();
		String path = book.getFilePath();
		if (add) {
			Uri row = findRow(path);
			if (row == null) {
				ContentValues values = new ContentValues();
				values.put("_oldrecord", 0);
				values.put("_abspath", path);
				values.put("_timestamp", book.getAddTime());
				values.put("_lenth", book.getFileSize());
				values.put("_hanyutopinyin", book.getPinyin());
				row = resolver.insert(BooksDBProvider.CONTENT_URI, values);
			}
			if (row == null) {
				return;
			}
			book.setDbUri(row);
			book.setHighlighted(true);
			if (coverManager.findCoverObject(path) == null) {
				BookItem shelfBook = BookItem.createWithState(ItemState.Normal);
				shelfBook.initFromDatabase(row, path, null, book.getAddTime(), book.getFileSize(), 0, 0,
						book.getPinyin());
				coverManager.addCoverObject(shelfBook);
			}
		} else {
			resolver.delete(BooksDBProvider.CONTENT_URI, "_abspath=?", new String[] { path });
			book.setHighlighted(false);
			coverManager.removeCoverObject(book);
		}
		notifyEvent(ActiveEvent.BooksChanged);
	}

	private Uri findRow(String path) {
		Uri row = null;
		Cursor cursor = appContext.getContentResolver().query(BooksDBProvider.CONTENT_URI, new String[] { "_id" },
				"_abspath=?", new String[] { path }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				row = ContentUris.withAppendedId(BooksDBProvider.CONTENT_URI, cursor.getLong(0));
			}
			cursor.close();
		}
		return row;
	}

	/**
	 * True for a path outside every storage root, where the file manager lists the roots.
	 */
	public final boolean isStorePath(String path) {
		ArrayList roots = coverManager.getAllStoreDiskPaths();
		for (int i = 0; i < roots.size(); i++) {
			String root = (String) roots.get(i);
			if (path.equals(root) || path.startsWith(root + File.separator)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The storage roots that can be listed; none reports NoStoreDisk.
	 */
	public final ArrayList scanFolders(ScanResult sr) {
		ArrayList folders = new ArrayList();
		ArrayList roots = coverManager.getAllStoreDiskPaths();
		for (int i = 0; i < roots.size(); i++) {
			File root = new File((String) roots.get(i));
			if (root.isDirectory() && root.canRead()) {
				folders.add(root.getAbsolutePath());
			}
		}
		if (folders.isEmpty()) {
			sr.report(ActiveEvent.NoStoreDisk);
		}
		return folders;
	}

	/**
	 * Reports NoPdf when the directory holds no book file.
	 */
	public final void scanDirectory(String path, ScanResult sr) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && isBookFile(files[i].getName())) {
					return;
				}
			}
		}
		sr.report(ActiveEvent.NoPdf);
	}

	public static boolean isBookFile(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".pdf") || lower.endsWith(".sxd");
	}

	/**
	 * Adds an item per book file; books already on the shelf are highlighted.
	 */
	public static void collectFiles(File[] files, ArrayList books) {
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				books.add(newFileItem(files[i]));
			}
		}
	}

	private static BookItem newFileItem(File file) {
		String path = file.getAbsolutePath();
		BookItem shelfBook = instance == null ? null : instance.coverManager.findCoverObject(path);
		BookItem book = BookItem.createWithType(FileType.Pdf);
		book.initFromDatabase(shelfBook == null ? null : shelfBook.getDbUri(), path,
				shelfBook == null ? null : shelfBook.getCustomize(), file.lastModified(), file.length(), 0,
				shelfBook == null ? 0 : shelfBook.getLastTime(), PinyinUtil.toPinyin(splitFileName(path)[0]));
		book.setHighlighted(shelfBook != null);
		return book;
	}

	/**
	 * Starts an intelligent scan afresh.
	 */
	public static void reset() {
		synchronized (scannedDirectories) {
			scannedDirectories.clear();
		}
	}

	/**
	 * Intelligent scan: hands the adapter every book file under dir, hidden folders left out. Each
	 * folder is walked once, whatever links lead to it. Stopping the scan (AppState.scanRunning
	 * cleared) ends the walk.
	 */
	public static void activate(String dir, FolderAdapter adapter) {
		File directory = new File(dir);
		try {
			synchronized (scannedDirectories) {
				if (!scannedDirectories.add(directory.getCanonicalPath())) {
					return;
				}
			}
		} catch (IOException e) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length && AppState.scanRunning; i++) {
			if (files[i].isDirectory()) {
				if (!files[i].isHidden()) {
					activate(files[i].getAbsolutePath(), adapter);
				}
			} else if (isBookFile(files[i].getName())) {
				adapter.addItem(newFileItem(files[i]));
			}
		}
	}

	/**
	 * {name, extension} of a path: "/b/x.pdf" gives {"x", "pdf"}, a name without a dot {name, ""}.
	 */
	public static String[] splitFileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return new String[] { name, "" };
		}
		return new String[] { name.substring(0, dot), name.substring(dot + 1) };
	}

	/**
	 * Licence check of an unfinished book: null when the book is free.
	 */
	public static String checkBook(String bookId) {
		return checkLicence(bookId);
	}

	/**
	 * Licence check of a finished book: null when the book is free.
	 */
	public static String checkFinishedBook(String bookId) {
		return checkLicence(bookId);
	}

	/**
	 * Only .sxd books carry a licence: the reader gives every other file no book id
	 * (PdfReaderActivity.readBookIdFromCer). An .sxd book is licensed by a certificate, which
	 * nothing here can verify, so it is refused; so is any id not found among the shelf's books.
	 * The refusal returns the id.
	 */
	private static String checkLicence(String bookId) {
		ActivationManager manager = instance;
		if (manager == null || bookId == null) {
			return bookId == null ? "" : bookId;
		}
		boolean free = false;
		ArrayList books = manager.coverManager.getCoverObjects(null, appContext, new ScanResult(), true);
		for (int i = 0; i < books.size(); i++) {
			BookItem book = (BookItem) books.get(i);
			if (bookId.equals(ActivationUtil.getBookId(book.getBaseName()))) {
				if ("sxd".equalsIgnoreCase(book.getFileExt())) {
					return bookId;
				}
				free = true;
			}
		}
		return free ? null : bookId;
	}

	/**
	 * No activation key is held on this device; certificates come from the server per book.
	 */
	public static String getActivationKey() {
		return null;
	}

	public final int getDownloadingCount() {
		synchronized (downloads) {
			return downloads.size();
		}
	}

	/**
	 * Queues a book download into the download directory; the book shows on the shelf at once in
	 * the download state.
	 */
	public final DownloadResult addDownload(DownloadInfo info) {
		if (info == null || TextUtils.isEmpty(info.downloadUrl)) {
			return new DownloadResult(1, null, null);
		}
		int[] limits = AppSettings2.getMaxRunAndWait(appContext);
		synchronized (downloads) {
			for (DownloadRunnable download : downloads) {
				if (info.downloadUrl.equals(download.info.downloadUrl)) {
					return new DownloadResult(3, null, null);
				}
			}
			if (downloads.size() >= limits[0] + limits[1]) {
				return new DownloadResult(2, null, null);
			}
		}
		String directory = AppSettings2.getAutoStoreDownloadDirectory(appContext);
		if (directory == null) {
			return new DownloadResult(4, null, null);
		}
		File folder = new File(directory);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return new DownloadResult(6, null, null);
		}
		if (!folder.canWrite()) {
			return new DownloadResult(7, null, directory);
		}
		String name = info.relativePath;
		if (TextUtils.isEmpty(name)) {
			name = AppState.getRelativePath(info.downloadUrl);
		}
		String target = new File(folder, FileNames.getDisplayName(name)).getAbsolutePath();
		String path = target + DOWNLOAD_SUFFIX;
		long now = System.currentTimeMillis();
		String pinyin = PinyinUtil.toPinyin(splitFileName(target)[0]);
		ContentValues values = new ContentValues();
		values.put("_oldrecord", 0);
		values.put("_abspath", path);
		values.put("_timestamp", now);
		values.put("_lenth", 0);
		values.put("_lasttime", now);
		values.put("_hanyutopinyin", pinyin);
		values.put("_mark1", info.id);
		Uri row = appContext.getContentResolver().insert(BooksDBProvider.CONTENT_URI, values);
		if (row == null) {
			return new DownloadResult(5, null, null);
		}
		BookItem book = BookItem.createWithState(ItemState.Down);
		book.initFromUri(Uri.fromFile(new File(path)), path, now);
		book.setDbUri(row);
		book.setPinyin(pinyin);
		book.setLastTime(now);
		book.setCertificate(info.responseXml);
		book.updateDownloadStatus(0x400);
		coverManager.addCoverObject(book);
		startDownload(new DownloadRunnable(this, book, info), limits[1]);
		notifyEvent(ActiveEvent.BooksChanged);
		return new DownloadResult(0, null, null);
	}

	/**
	 * Starts a failed download again.
	 */
	public final DownloadResult retryDownload(BookItem book) {
		DownloadRunnable failed;
		synchronized (downloads) {
			failed = failedDownloads.remove(book);
		}
		if (failed == null) {
			return new DownloadResult(1, null, null);
		}
		book.updateDownloadStatus(0x400);
		startDownload(new DownloadRunnable(this, book, failed.info), AppSettings2.getMaxRunAndWait(appContext)[1]);
		return new DownloadResult(0, null, null);
	}

	private void startDownload(DownloadRunnable download, int maxRun) {
		synchronized (downloads) {
			downloads.add(download);
			if (downloadExecutor == null) {
				downloadExecutor = Executors.newFixedThreadPool(Math.max(1, maxRun));
			}
			downloadExecutor.execute(download);
		}
	}
}
