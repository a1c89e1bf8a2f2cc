package com.dalralio.bookmanager.folderlist;

import java.io.File;

/**
 * The directory the file manager shows. In scan mode it lies outside every storage root, and the
 * roots are listed instead of its content.
 */
final class DirectoryInfo {
	final boolean scanMode;
	String path;
	String name;

	DirectoryInfo(FolderAdapter owner, boolean scanMode) {
		this.scanMode = scanMode;
	}

	void setDirectory(String path) {
		this.path = path;
		this.name = new File(path).getName();
	}
}
