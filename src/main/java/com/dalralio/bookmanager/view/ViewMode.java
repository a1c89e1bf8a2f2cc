package com.dalralio.bookmanager.view;

/**
 * What the shelf page shows: the books on the shelf, or the folders of the storage.
 */
public enum ViewMode {
	Shelf, Folder
}
