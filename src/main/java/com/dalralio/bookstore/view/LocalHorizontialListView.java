package com.dalralio.bookstore.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

import com.dalralio.R;
import com.dalralio.bookstore.adapter.CategoryListAdapter;
import com.dalralio.bookstore.adapter.CategoryListListener;

/**
 * The store's category bar. Its two arrows (siblings in the header) move to the previous or next category and tell
 * the category listener, as a click on a category tells the item click listener.
 */
public class LocalHorizontialListView extends Gallery {
	private CategoryListListener categoryListListener;

	public LocalHorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCategoryAdapter(CategoryListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setCategoryListListener(CategoryListListener listener) {
		categoryListListener = listener;
	}

	/**
	 * Wires the arrows next to the bar.
	 */
	public void setupNavigation() {
		View header = (View) getParent();
		header.findViewById(R.id.localshop_categoryGalleryView_navigation_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTo(getSelectedItemPosition() - 1);
			}
		});
		header.findViewById(R.id.localshop_categoryGalleryView_navigation_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveTo(getSelectedItemPosition() + 1);
			}
		});
	}

	void moveTo(int position) {
		if (getAdapter() == null || position < 0 || position >= getAdapter().getCount()) return;
		setSelection(position, true);
		View child = getChildAt(position - getFirstVisiblePosition());
		Rect rect = new Rect();
		if (child != null) child.getHitRect(rect);
		if (categoryListListener != null) categoryListListener.onCategoryListItemClick(this, child, rect, position);
	}
}
