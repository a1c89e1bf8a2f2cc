/*
 * Keeps an in-memory list of bookmarks for one document, loads it from and writes it back to a
 * content provider keyed by a path, and tells registered listeners when the list changes.
 * setContext has to be called before loadBookmarks or saveBookmarks, because both reach the
 * database through that context's ContentResolver. saveBookmark, updateTitle and removeBookmark
 * change only the list in memory. Nothing reaches the database until saveBookmarks replaces every
 * row for the path. Bookmarks are matched by their cmpValue string, and release empties the shared
 * instance so that the next getInstance builds a new one.
 */
package com.dalralio.pdfreader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.dalralio.R;
import com.dalralio.bookmanager.BooksDBProvider;
import com.dalralio.pdfreader.contents.Bookmark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BookmarkManager {
	/**
	 * Created on the first getInstance call and set back to null by release.
	 */
	private static BookmarkManager instance;
	/**
	 * List<Bookmark>
	 * */
	private List bookmarks = null;
	private Context context;
	private List listeners; // 侦听者，监听器

	/**
	 * Because the constructor is public, a caller can build a separate manager that does not share
	 * state with the instance returned by getInstance.
	 */
	public BookmarkManager() {
		bookmarks = new ArrayList/* <Bookmark> */();
		listeners = new ArrayList/* <BookmarkListener> */();
	}

	/**
	 * 延时加载的单例
	 * 
	 * @return
	 */
	public static synchronized BookmarkManager getInstance() {
		if (instance == null) {
			instance = new BookmarkManager();
		}
		return instance;
	}

	/**
	 * Empties and nulls both lists and the context on the current instance. After that, only size
	 * and clearBookmarks still check for a null list.
	 */
	public static void release() {
		if (instance != null) {
			BookmarkManager manager = instance;

			manager.bookmarks.clear();
			manager.bookmarks = null;
			manager.listeners.clear();
			manager.listeners = null;
			manager.context = null;

			instance = null;
		}
	}

	/**
	 * Removes every row stored under the path, and does nothing when no context has been set.
	 */
	private void deleteBookmark(String path) {
		if (context != null) {
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(BooksDBProvider.BOOKMARKS_URI,
					"bookmarkskey=?", new String[] { path });
		}
	}

	/**
	 * Calls each listener in registration order on the calling thread. A listener that throws
	 * stops the ones after it.
	 */
	private void notifyListeners() {// 通知侦听者
		if (listeners != null) {
			Iterator iterator = listeners.iterator();// 迭代器
			while (iterator.hasNext()) {
				BookmarkListener listener = (BookmarkListener) iterator.next();
				listener.OnBookmarkChanged();
			}
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to size() - 1.
	 */
	public final Bookmark getBookmark(int position) {
		return (Bookmark) bookmarks.get(position);
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * There is no duplicate check, so a listener added twice is notified twice.
	 */
	public final synchronized void addListener(BookmarkListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes every entry whose cmpValue equals the argument's, not only the first one, and
	 * notifies even when nothing matched. The argument and its cmpValue must be non-null.
	 */
	public final void removeBookmark(Bookmark bookmark) {
		Iterator iterator = bookmarks.iterator();
		while (iterator.hasNext()) {
			Bookmark bookMark2 = (Bookmark) iterator.next();
			if (bookmark.getCmpValue().equals(bookMark2.getCmpValue()))
				iterator.remove();
		}
		notifyListeners();
	}

	public final void updateTitle(Bookmark bookmark, String str) {
		if (bookmark == null || str == null)
			return;
		// These are the separators that loadBookmarks splits stored values on, so titles
		// containing them are dropped silently.
		if (str.contains("@") || str.contains("#") || str.contains("*"))
			return;
		// For example, a 45-character title keeps only characters 0 to 29. saveBookmark allows 50.
		if (str.length() > 30)// 长度控制在30个字符以内
			str = str.substring(0, 30);
		// Every entry with the same cmpValue is retitled.
		for (Iterator iterator = bookmarks.iterator(); iterator.hasNext();) {
			Bookmark bookMark2 = (Bookmark) iterator.next();
			if (bookmark.getCmpValue().equals(bookMark2.getCmpValue()))
				bookMark2.setTitle(str);
		}

		notifyListeners();// 通知侦听者
	}

	/**
	 * 从数据库中查询书签
	 * */
	public final void loadBookmarks(String path) {

		// Clearing first means that a missing URI, a failed query or a path with no rows leaves an
		// empty list, and listeners are notified in every case.
		bookmarks.clear();
		if (BooksDBProvider.BOOKMARKS_URI != null) {
			Cursor cursor = null;
			try {

				// markvalue (index 1) is parsed as "@title#key*cmpValue", e.g. "@Ch1#p12*3" gives
				// title "Ch1", key "p12" and cmpValue "3". A row that has "@" but no "#" or "*"
				// throws and is skipped, and loading goes on with the next row.
				String[] projection4 = { "bookmarkskey", "markvalue" };
				// With no context set, this throws inside the try, the stack trace is printed and
				// the list stays empty.
				cursor = context.getContentResolver().query(
						BooksDBProvider.BOOKMARKS_URI, projection4,
						"bookmarkskey=?", new String[] { path }, null);

				while (cursor != null && cursor.moveToNext()) {
					String string = cursor.getString(1);
					try {
					if (string != null && !string.equals("")
							&& string.contains("@")) {
						// Rows whose separators are out of order also throw and are skipped. For
						// "#x@y*z", the title would run from index 3 to index 0.
						String title = string.substring(string.indexOf("@") + 1,
								string.indexOf("#"));
						String key = string.substring(string.indexOf("#") + 1,
								string.indexOf("*"));
						String cmpValue = string.substring(string.indexOf("*")
								+ 1, string.length());
						Bookmark bookmark = new Bookmark(title, key, cmpValue);
						bookmarks.add(bookmark);
						if (bookmark != null) {
							bookmark.toString();
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		notifyListeners();

	}

	/**
	 * Adds a new bookmark when no entry has this cmpValue. When one exists and flag is true, its
	 * title, message and cmpValue are overwritten. With flag false the entry is left unchanged,
	 * yet the call still notifies listeners and returns true. It returns false for a null title or
	 * for a title containing a separator.
	 */
	public final boolean saveBookmark(String title, String msg, String cmpValue,
			boolean flag) {
		boolean flag1 = false;
		if (title != null) {
			// The title is cut to 50 characters before the separator check, so a separator that
			// appears only after character 50 is dropped rather than rejected.
			if (title.length() > 50)
				title = title.substring(0, 50);
			if (title.contains("@") || title.contains("#")
					|| title.contains("*")) {
				// Showing the toast needs a context, so setContext must have been called.
				Toast.makeText(context,
						context.getString(R.string.bookmark_specialstr),
						Toast.LENGTH_SHORT).show();
			} else {
				// String.valueOf turns a null cmpValue into the string "null", so findBookmark is
				// never passed null. A new Bookmark still receives the original value.
				String param = String.valueOf(cmpValue);
				Bookmark bookmark = findBookmark(param);
				Bookmark _bookmark;
				if (bookmark == null) {
					// msg goes into the constructor's second argument, the same slot that
					// loadBookmarks fills with the key field.
					_bookmark = new Bookmark(title, msg, cmpValue);
					bookmarks.add(_bookmark);
				} else if (flag) {
					bookmark.setTitle(title);
					bookmark.setMessage(msg);
					bookmark.setCmpValue(cmpValue);
				}
				notifyListeners();
				flag1 = true;
			}
		}
		return flag1;
	}

	/**
	 * Linear search that returns the first bookmark whose cmpValue equals str. It returns null for
	 * a null str or an empty list, and after release.
	 */
	public final Bookmark findBookmark(String str) {
		if (bookmarks != null && !bookmarks.isEmpty() && str != null) {
			Iterator iterator = bookmarks.iterator();
			while (iterator.hasNext()) {
				Bookmark bookMark = (Bookmark) iterator.next();
				if (str.equals(bookMark.getCmpValue()))
					return bookMark;
			}
		}
		return null;
	}

	/**
	 * Returns 0 after release, because release sets the list to null.
	 */
	public final int size() {
		if (bookmarks == null)
			return 0;
		else
			return bookmarks.size();
	}

	/**
	 * 把集合中的bookmark 保存到数据库中
	 * */
	public final void saveBookmarks(String path) {
		// A null path writes nothing.
		if (path != null) {
			if (bookmarks != null && bookmarks.isEmpty())
				deleteBookmark(path);

			else {
				// Deleting the old rows before inserting keeps repeated saves from adding the same
				// bookmarks twice.
				deleteBookmark(path);
				// A single ContentValues is reused. Each pass overwrites both columns before
				// inserting, so every row carries only the current bookmark.
				ContentValues values = new ContentValues();
				for (Iterator iterator = bookmarks.iterator(); iterator
						.hasNext();) {
					Bookmark bookmark = (Bookmark) iterator.next();
					// Stored under the columns loadBookmarks and deleteBookmark read.
					values.put("bookmarkskey", path);
					values.put("markvalue", bookmark.toString());

					// Unlike deleteBookmark, this call does not check for a null context.
					context.getContentResolver().insert(
							BooksDBProvider.BOOKMARKS_URI, values);
				}

			}
		}
	}

	/**
	 * Empties the in-memory list without notifying listeners and without touching the database.
	 */
	public final void clearBookmarks() {
		if (bookmarks != null)
			bookmarks.clear();
	}
}
