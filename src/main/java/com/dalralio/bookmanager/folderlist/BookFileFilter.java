/*
 * Used as a FileFilter when listing a directory. It keeps regular, non-hidden files whose name
 * ActivationManager accepts as a book, and rejects directories.
 */
package com.dalralio.bookmanager.folderlist;

import com.dalralio.bookmanager.active.ActivationManager;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the book files of a directory.
 */
final class BookFileFilter implements FileFilter {
	BookFileFilter(FolderAdapter adapter) {
	}

	@Override
	public final boolean accept(File file) {
		return file.isFile() && !file.isHidden() && ActivationManager.isBookFile(file.getName());
	}
}
