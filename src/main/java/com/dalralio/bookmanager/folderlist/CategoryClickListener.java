/*
 * Hands a tapped row to BookShelfAdapter.onFolderClick. It uses the folder bound to the row's
 * CategoryView, not the position, so the row's own folder is chosen.
 */
package com.dalralio.bookmanager.folderlist;

import android.view.View;
import android.widget.AdapterView;

import com.dalralio.bookmanager.view.CategoryView;

/**
 * Hands a tapped category row to the shelf.
 */
final class CategoryClickListener implements AdapterView.OnItemClickListener {
	final BookShelfAdapter adapter;

	CategoryClickListener(BookShelfAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		adapter.onFolderClick(((CategoryView) view).getFolder());
	}
}
