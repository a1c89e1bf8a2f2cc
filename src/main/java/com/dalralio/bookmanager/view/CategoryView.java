package com.dalralio.bookmanager.view;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralio.bookmanager.model.VirtualFolder;

/**
 * One row of the shelf's category list. A tap opens its category through the list, so the
 * list's check follows it.
 */
public class CategoryView extends TextView {
	VirtualFolder currentCategory;

	public CategoryView(Context context) {
		super(context);
		setOnClickListener(new CategoryClickListener(this));
	}

	public final VirtualFolder getFolder() {
		return currentCategory;
	}

	public final void setFolder(VirtualFolder folder) {
		currentCategory = folder;
		setText(folder.getTitle() == null ? folder.getName() : folder.getTitle());
	}

	final void setBookShelf(VirtualFolder folder) {
		ListView list = (ListView) getParent();
		int position = list.getPositionForView(this);
		list.performItemClick(this, position, position);
	}
}
