package com.dalralio.pdfreader;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lends the page pictures of the screenshot directory, read only, to the app that a share or a mail
 * goes to, as content://AUTHORITY/&lt;file name&gt;; the sharing intent grants the reading.
 */
public final class ScreenshotProvider extends ContentProvider {
	public static final String AUTHORITY = "com.dalralio.pdfreader.ScreenshotProvider";

	/** The address of a picture in the screenshot directory. */
	public static Uri getUri(String path) {
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
				.appendPath(new File(path).getName()).build();
	}

	/** The file an address names, which must lie right in the screenshot directory. */
	private static File getFile(Uri uri) throws FileNotFoundException {
		String dir = ScreenUtil.getScreenshotDir();
		String name = uri.getLastPathSegment();
		if (dir != null && name != null) {
			try {
				File file = new File(dir, name).getCanonicalFile();
				if (new File(dir).getCanonicalFile().equals(file.getParentFile())) {
					return file;
				}
			} catch (IOException e) {
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** The name and size of a picture, which receivers ask for. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = getFile(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
