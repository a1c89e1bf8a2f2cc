package com.dalralio.bookmanager.folderlist;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the visible sub-folders of a directory.
 */
final class FolderFileFilter implements FileFilter {
	FolderFileFilter(FolderAdapter adapter) {
	}

	@Override
	public final boolean accept(File file) {
		return file.isDirectory() && !file.isHidden();
	}
}
