package com.dalralio.bookmanager.folderlist;

/**
 * State of a PDF item: Empty is a placeholder slot, Normal a book on disk, Down a book being
 * downloaded.
 */
public enum ItemState {
	None, Empty, Normal, Down
}
