/*
 * Files each book in a list under one category and clears its selection on a background thread.
 * When the task finishes, the adapter reloads the shelf so the new filing shows.
 */
package com.dalralio.bookmanager;

import android.content.Context;

import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.folderlist.BookShelfAdapter;
import com.dalralio.bookmanager.view.BackgroundTask;

import java.util.ArrayList;

/**
 * Files a large selection of books under a category in the background, then reloads the shelf.
 */
public final class MoveBooksTask extends BackgroundTask {
	private final String categoryName;
	private final BookShelfAdapter adapter;

	public MoveBooksTask(Context context, String categoryName, BookShelfAdapter adapter) {
		super(context);
		this.categoryName = categoryName;
		this.adapter = adapter;
	}

	@Override
	public final Object doInBackground(Object[] params) {
		// params[0] must be a list of BookItem; each is saved one by one, with no batch.
		ArrayList books = (ArrayList) params[0];
		for (int i = 0; i < books.size(); i++) {
			BookItem book = (BookItem) books.get(i);
			book.setCustomizeAndSave(categoryName);
			book.setSelected(false);
		}
		return null;
	}

	@Override
	public final void onTaskFinished() {
		adapter.refresh();
	}
}
