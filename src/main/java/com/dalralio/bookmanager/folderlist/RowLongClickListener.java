package com.dalralio.bookmanager.folderlist;

import android.view.View;

/**
 * A long press beside the books of a shelf row shows the delete mark on every book; the file
 * manager's rows take no long press.
 */
final class RowLongClickListener implements View.OnLongClickListener {
	final BookShelfAdapter shelfAdapter;

	RowLongClickListener(FolderAdapter adapter) {
		this.shelfAdapter = null;
	}

	RowLongClickListener(BookShelfAdapter adapter) {
		this.shelfAdapter = adapter;
	}

	@Override
	public final boolean onLongClick(View v) {
		if (shelfAdapter == null || shelfAdapter.categorySelectMode) {
			return false;
		}
		shelfAdapter.shelfView.setDeleteMode(true);
		return true;
	}
}
