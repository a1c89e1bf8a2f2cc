package com.dalralio.bookmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.folderlist.BookShelfAdapter;

/**
 * The shelf's list of rows. Every touch goes to the shelf adapter first, which moves and drops a
 * dragged book; while a book is dragged the list itself does not scroll.
 */
public class ShelfBooksListView extends ListView {
	public ShelfBooksListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The download view of the book in the given row, or null while that row is not on screen.
	 */
	public final View getItemView(BookItem item, int position) {
		int index = position - getFirstVisiblePosition();
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return BookShelfAdapter.findDownloadView(item, getChildAt(index));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BookShelfAdapter && ((BookShelfAdapter) adapter).onTouchDrag(event)) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
