/*
 * Stores the shelf's books and the reader's bookmarks in two SQLite tables and serves them through
 * content uris. The matcher turns each uri into a code, and tableOf turns that code into a table.
 * For a single-book uri, rowSelection and rowArgs add an "_id" filter, which query, update and
 * delete all share. bulkInsert handles only the import uri and adds books in one transaction,
 * skipping paths already present. update handles the updatesort uri by renaming a category across
 * every book.
 */
package com.dalralio.bookmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The books and bookmarks of the shelf and the reader. Books: currentTable (rows by
 * currentTable/&lt;_id&gt;, currentTable/updatesort to move every book of one category to another,
 * INSRTPDFCONTENT_URI to import many at once); bookmarks: BOOKMARKS_URI.
 */
public class BooksDBProvider extends ContentProvider {
	public static final String AUTHORITY = "com.dalralio.bookmanager.BooksDBProvider";
	private static final String BOOKS = "currentTable";
	private static final String BOOKMARKS = "bookmarks";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BOOKS);
	/**
	 * Only bulkInsert handles this uri; query, insert, update and delete reach tableOf with its
	 * code and throw.
	 */
	public static final Uri INSRTPDFCONTENT_URI = Uri.parse("content://" + AUTHORITY + "/insrtpdfcontent");
	/** Bookmarks: bookpath, bookmarkskey, markvalue. */
	public static final Uri BOOKMARKS_URI = Uri.parse("content://" + AUTHORITY + "/" + BOOKMARKS);
	/** _id, path, book id, page, picture address. */
	public static final String[] PROJECTION = { "_id", "_abspath", "_mark1", "_mark2", "_mark3" };

	private static final int MATCH_BOOKS = 1;
	private static final int MATCH_BOOK = 2;
	private static final int MATCH_UPDATESORT = 3;
	private static final int MATCH_IMPORT = 4;
	private static final int MATCH_BOOKMARKS = 5;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, BOOKS, MATCH_BOOKS);
		matcher.addURI(AUTHORITY, BOOKS + "/updatesort", MATCH_UPDATESORT);
		// "#" matches only a numeric segment, so "updatesort" never reaches the row code.
		matcher.addURI(AUTHORITY, BOOKS + "/#", MATCH_BOOK);
		matcher.addURI(AUTHORITY, "insrtpdfcontent", MATCH_IMPORT);
		matcher.addURI(AUTHORITY, BOOKMARKS, MATCH_BOOKMARKS);
	}

	private DatabaseHelper helper;

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The database is created once at version 1; onCreate builds both tables.
			super(context, "books.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + BOOKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _abspath TEXT,"
					+ " _customize TEXT, _mark1 INTEGER DEFAULT 0, _mark2 INTEGER DEFAULT 0, _mark3 TEXT,"
					+ " _timestamp INTEGER DEFAULT 0, _lenth INTEGER DEFAULT 0, _hanyutopinyin TEXT,"
					+ " _oldrecord INTEGER DEFAULT 0, _opencount INTEGER DEFAULT 0, _lasttime INTEGER DEFAULT 0,"
					+ " _mark5page INTEGER, _mark6page TEXT, _extra TEXT)");
			db.execSQL("CREATE TABLE " + BOOKMARKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookpath TEXT,"
					+ " bookmarkskey TEXT, markvalue TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	private static String tableOf(int match) {
		if (match == MATCH_BOOKMARKS) {
			return BOOKMARKS;
		}
		if (match == MATCH_BOOKS || match == MATCH_BOOK) {
			return BOOKS;
		}
		// No match, updatesort and import all end here.
		throw new IllegalArgumentException("Unknown uri");
	}

	/**
	 * Adds "_id=?" for a row uri in front of the caller's selection and its arguments.
	 */
	private static String rowSelection(int match, String selection) {
		if (match != MATCH_BOOK) {
			return selection;
		}
		// The caller's selection is put in parentheses so an OR inside it cannot get past the id
		// test. For example, uri currentTable/7 with "_customize=?" gives "_id=? AND
		// (_customize=?)".
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	private static String[] rowArgs(Uri uri, int match, String[] args) {
		if (match != MATCH_BOOK) {
			return args;
		}
		// The row id from the uri always fills the first slot, matching the "_id=?" placed first
		// by rowSelection. Null arguments give just {id}: for currentTable/7 with {"Novels"} the
		// result is {"7", "Novels"}.
		int count = args == null ? 0 : args.length;
		String[] all = new String[count + 1];
		all[0] = uri.getLastPathSegment();
		for (int i = 0; i < count; i++) {
			all[i + 1] = args[i];
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = matcher.match(uri);
		return helper.getReadableDatabase().query(tableOf(match), projection, rowSelection(match, selection),
				rowArgs(uri, match, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = matcher.match(uri);
		long id = helper.getWritableDatabase().insert(tableOf(match), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which the caller sees as null.
		if (id < 0) {
			return null;
		}
		return ContentUris.withAppendedId(match == MATCH_BOOKMARKS ? BOOKMARKS_URI : CONTENT_URI, id);
	}

	/**
	 * Imports books; a path already in the table is skipped.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Other uris fall back to the default bulkInsert, which calls insert once per row.
		if (matcher.match(uri) != MATCH_IMPORT) {
			return super.bulkInsert(uri, values);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (int i = 0; i < values.length; i++) {
				// The lookup runs inside the same transaction, so a path repeated within one batch
				// is also found, and only its first copy is inserted.
				Cursor cursor = db.query(BOOKS, new String[] { "_id" }, "_abspath=?",
						new String[] { values[i].getAsString("_abspath") }, null, null, null);
				boolean exists = cursor.moveToFirst();
				cursor.close();
				if (!exists && db.insert(BOOKS, null, values[i]) >= 0) {
					count++;
				}
			}
			// All rows are committed together. An exception skips this line, so endTransaction
			// rolls back the whole batch, and no count is returned.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = matcher.match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The selection and arguments are ignored. For {old_customize "Novels", _customize
		// "Fiction"}, every book filed under Novels moves to Fiction, and the number of rows
		// changed is returned. A missing old name matches only "" and never NULL.
		if (match == MATCH_UPDATESORT) {
			String oldName = values.getAsString("old_customize");
			ContentValues newValues = new ContentValues();
			newValues.put("_customize", values.getAsString("_customize"));
			return db.update(BOOKS, newValues, "_customize=?", new String[] { oldName == null ? "" : oldName });
		}
		return db.update(tableOf(match), values, rowSelection(match, selection),
				rowArgs(uri, match, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = matcher.match(uri);
		return helper.getWritableDatabase().delete(tableOf(match), rowSelection(match, selection),
				rowArgs(uri, match, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		int match = matcher.match(uri);
		if (match == MATCH_BOOK) {
			return "vnd.android.cursor.item/vnd.dalralio.book";
		}
		// Unmatched uris also report the book directory type.
		return match == MATCH_BOOKMARKS ? "vnd.android.cursor.dir/vnd.dalralio.bookmark"
				: "vnd.android.cursor.dir/vnd.dalralio.book";
	}
}
