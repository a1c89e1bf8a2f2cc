package com.dalralio.bookmanager.active;

import java.io.File;

/**
 * Names shown for paths.
 */
public final class FileNames {
	/**
	 * The last component of a path, without trailing separators: "/mnt/sdcard/" gives "sdcard"
	 * and "book.pdf" gives itself. Null or empty gives "".
	 */
	public static String getDisplayName(String path) {
		if (path == null) {
			return "";
		}
		String name = path;
		while (name.length() > 1 && name.endsWith(File.separator)) {
			name = name.substring(0, name.length() - 1);
		}
		int index = name.lastIndexOf(File.separatorChar);
		if (index >= 0 && index < name.length() - 1) {
			name = name.substring(index + 1);
		}
		return name;
	}
}
