package com.dalralio.bookmanager.folderlist;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalralio.bookmanager.preview.BookIconFactory;

/**
 * A long press on a file manager item opens its action dialog; on a shelf book outside select
 * mode it starts dragging the book.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
	final FolderAdapter folderAdapter;
	final BookShelfAdapter shelfAdapter;

	ItemLongClickListener(FolderAdapter adapter) {
		this.folderAdapter = adapter;
		this.shelfAdapter = null;
	}

	ItemLongClickListener(BookShelfAdapter adapter) {
		this.folderAdapter = null;
		this.shelfAdapter = adapter;
	}

	@Override
	public final boolean onLongClick(View v) {
		if (folderAdapter != null) {
			ItemViews views = (ItemViews) v.getTag();
			if (views == null || views.book == null) {
				return false;
			}
			folderAdapter.showActionDialog(views.book);
			return true;
		}
		ItemHolder holder = (ItemHolder) v.getTag();
		if (holder == null || holder.item == null || shelfAdapter.categorySelectMode) {
			return false;
		}
		Drawable icon = holder.item.getIcon();
		if (icon == null) {
			icon = BookIconFactory.getInstance().getDefaultBookIcon();
		}
		// The touch offsets are taken again from the book's place, since the press that led here
		// was recorded before the book was known.
		v.getLocationOnScreen(shelfAdapter.location);
		shelfAdapter.touchOffsetX = shelfAdapter.location[0] - (int) shelfAdapter.touchX;
		shelfAdapter.touchOffsetY = shelfAdapter.location[1] - (int) shelfAdapter.touchY;
		shelfAdapter.startDrag(icon, shelfAdapter.location, holder.item);
		return true;
	}
}
