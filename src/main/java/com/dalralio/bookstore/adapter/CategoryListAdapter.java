/*
 * Shows the category names from the data maps, colouring the one at selectedPosition.
 * setSelectedPosition redraws the bar, and getItem prefers the category list given by
 * setCategories over the row's data map.
 */
package com.dalralio.bookstore.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalralio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The category bar's names; the selected category (none for -1) is drawn highlighted. getItem gives the category
 * itself once setCategories has handed them over.
 */
public class CategoryListAdapter extends SimpleAdapter {
	/**
	 * -1 matches no row, so no category is highlighted until one is chosen.
	 */
	private int selectedPosition = -1;
	private ArrayList categories;

	public CategoryListAdapter(Activity activity, List data, String[] from, int[] to) {
		super(activity, data, R.layout.localshop_category_item, from, to);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Redraws the rows so the old selection loses its highlight and the new one gains it.
		notifyDataSetChanged();
	}

	public void setCategories(ArrayList catalogs) {
		categories = catalogs;
	}

	@Override
	public Object getItem(int position) {
		// Falls back to the row's data map while no categories are set or the position lies beyond
		// them.
		if (categories != null && position < categories.size()) {
			return categories.get(position);
		}
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView name = (TextView) view.findViewById(R.id.category_item_text);
		boolean selected = position == selectedPosition;
		name.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		// The selected name is drawn in white on blue; the others in dark grey on no background.
		name.setBackgroundColor(selected ? 0xFF1565C0 : Color.TRANSPARENT);
		return view;
	}
}
