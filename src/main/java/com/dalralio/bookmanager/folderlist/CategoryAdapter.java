/*
 * Backs the category list with the VirtualFolder list given to setFolders, one CategoryView per
 * folder. A row is reused when the old view is a CategoryView. Padding and background are set only
 * when a new view is made.
 */
package com.dalralio.bookmanager.folderlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalralio.R;
import com.dalralio.bookmanager.model.VirtualFolder;
import com.dalralio.bookmanager.view.CategoryView;

import java.util.ArrayList;

/**
 * The rows of the shelf's category list; the list's checked row, the shown folder, is marked,
 * and a long press on a category offers to delete it.
 */
public class CategoryAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList folders = new ArrayList();

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	public final void setFolders(ArrayList folders) {
		// The list is kept by reference, so later changes the caller makes show up on the next
		// redraw.
		this.folders = folders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryView view;
		// A reused view already has its padding and background, so only the folder and the
		// listener are set again.
		if (convertView instanceof CategoryView) {
			view = (CategoryView) convertView;
		} else {
			view = new CategoryView(context);
			int padding = context.getResources().getDimensionPixelSize(R.dimen.shelf_category_padding);
			view.setPadding(padding, padding, padding, padding);
			view.setBackgroundResource(R.drawable.shelf_category_background);
		}
		VirtualFolder folder = (VirtualFolder) folders.get(position);
		view.setFolder(folder);
		// Only user categories get the delete listener. The default, net disk and new-category
		// rows get null, which also clears a listener left on a reused view.
		view.setOnLongClickListener(VirtualFolder.TYPE_CATEGORY == folder.getType()
				? new CategoryLongClickListener(folder) : null);
		return view;
	}
}
