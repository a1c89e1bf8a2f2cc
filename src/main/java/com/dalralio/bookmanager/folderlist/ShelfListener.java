package com.dalralio.bookmanager.folderlist;

/**
 * Told when the shelf must reload its books and when its display mode changed.
 */
public interface ShelfListener {
	void onDataChanged();

	void onModeChanged();
}
