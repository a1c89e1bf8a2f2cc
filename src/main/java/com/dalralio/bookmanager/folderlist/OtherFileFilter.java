package com.dalralio.bookmanager.folderlist;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the other files the file manager shows with a type icon: TXT, MP3 and EPUB.
 */
final class OtherFileFilter implements FileFilter {
	OtherFileFilter(FolderAdapter adapter) {
	}

	@Override
	public final boolean accept(File file) {
		String name = file.getName().toLowerCase(Locale.ENGLISH);
		return file.isFile() && !file.isHidden()
				&& (name.endsWith(".txt") || name.endsWith(".mp3") || name.endsWith(".epub"));
	}
}
