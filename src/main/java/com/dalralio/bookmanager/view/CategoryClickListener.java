package com.dalralio.bookmanager.view;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the current category on click; a null or invalid category does nothing. Type 65537, the
 * net disk, opens through the shelf like any other type.
 */
final class CategoryClickListener implements OnClickListener {
	final CategoryView categoryView;

	CategoryClickListener(final CategoryView categoryView) {
		super();
		this.categoryView = categoryView;
	}

	@Override
	public void onClick(View v) {
		if (categoryView.currentCategory != null && categoryView.currentCategory.isValid()
				&& categoryView.currentCategory.getType() != 65537) {
			categoryView.setBookShelf(categoryView.currentCategory);
		} else if (categoryView.currentCategory != null && categoryView.currentCategory.isValid()
				&& categoryView.currentCategory.getType() == 65537) {
			categoryView.setBookShelf(categoryView.currentCategory);
		}
	}
}
