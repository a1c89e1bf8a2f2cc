package com.dalralio.bookmanager.folderlist;

import java.util.ArrayList;

/**
 * The cell views of one list row, kept as the row's tag for reuse.
 */
final class RowHolder {
	final ArrayList items = new ArrayList();

	RowHolder(FolderAdapter adapter, int count) {
		for (int i = 0; i < count; i++) {
			items.add(new ItemViews());
		}
	}

	RowHolder(BookShelfAdapter adapter, int count) {
		for (int i = 0; i < count; i++) {
			items.add(new ItemHolder());
		}
	}
}
