package com.dalralio.bookmanager.active;

import java.io.File;

/**
 * Names shown for paths.
 */
public final class FileNames {
	/**
	 * The last component of a path: "/mnt/sdcard/" gives "sdcard" and "book.pdf" gives itself.
	 * Null or empty gives "".
	 */
	public static String getDisplayName(String path) {
		return path == null ? "" : new File(path).getName();
	}
}
