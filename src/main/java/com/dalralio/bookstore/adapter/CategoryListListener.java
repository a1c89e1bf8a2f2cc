package com.dalralio.bookstore.adapter;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

/**
 * Told when the category bar's arrows move to another category: the bar, the category's view, its bounds in the bar
 * and its position.
 */
public interface CategoryListListener {
	public void onCategoryListItemClick(AdapterView parent, View v, Rect rect, int pos);
}
