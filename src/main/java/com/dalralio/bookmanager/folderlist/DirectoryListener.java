package com.dalralio.bookmanager.folderlist;

/**
 * Told the path of the directory the file manager shows; null when it shows none.
 */
public interface DirectoryListener {
	void onDirectoryChanged(String path);
}
