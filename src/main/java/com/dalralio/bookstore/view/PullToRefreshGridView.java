/*
 * Supplies a five-column GridView to PullToRefreshBase and tells it when the grid's last row is
 * fully on screen, which is when an upward pull may load more.
 */
package com.dalralio.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A book grid that loads its next page when pulled up past its last row.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context);
		grid.setNumColumns(5);
		return grid;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		// An empty grid counts as ready, so a pull can load the first page.
		if (grid.getCount() == 0) return true;
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == grid.getCount() - 1 && last != null && last.getBottom() <= grid.getHeight();
	}
}
