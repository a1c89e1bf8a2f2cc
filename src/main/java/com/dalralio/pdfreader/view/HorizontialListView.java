/*
 * Lays the views of an adapter side by side in one horizontal LinearLayout inside the scroll view.
 * setAdapter moves the data observer from the old adapter to the new one and then fills the row.
 * Each later data change fills the row again through the same fill method.
 */
package com.dalralio.pdfreader.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the views of an adapter that scrolls sideways; it is rebuilt when the adapter's data
 * change.
 */
public final class HorizontialListView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new RowObserver();

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter listAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = listAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	/**
	 * Passes each existing child back to the adapter as the view to reuse and swaps it only when a
	 * different view is returned. Children past the new count are removed, so a null adapter
	 * empties the row.
	 */
	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			if (i < row.getChildCount()) {
				View old = row.getChildAt(i);
				View view = adapter.getView(i, old, row);
				if (view != old) {
					row.removeViewAt(i);
					row.addView(view, i);
				}
			} else {
				row.addView(adapter.getView(i, null, row));
			}
		}
		if (row.getChildCount() > count) {
			row.removeViews(count, row.getChildCount() - count);
		}
	}

	private final class RowObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			fill();
		}
	}
}
