package com.dalralio.bookmanager.folderlist;

import android.view.View;
import android.view.animation.Animation;

import com.dalralio.bookmanager.model.VirtualFolder;

/**
 * When a book dropped on a category has shrunk away, the overlay goes and the book is moved to
 * that category as a one-book selection.
 */
final class DropAnimationListener implements Animation.AnimationListener {
	final BookShelfAdapter adapter;
	final VirtualFolder target;

	DropAnimationListener(BookShelfAdapter adapter, VirtualFolder target) {
		this.adapter = adapter;
		this.target = target;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (adapter.dragImage == null) {
			return;
		}
		BookItem item = (BookItem) adapter.dragImage.getTag();
		for (int i = 0; i < adapter.dragViews.size(); i++) {
			adapter.windowManager.removeView((View) adapter.dragViews.get(i));
		}
		adapter.dragViews.clear();
		BookShelfAdapter.clearDragLayout(adapter);
		BookShelfAdapter.clearDragImage(adapter);
		if (item != null) {
			adapter.setAllChecked(false);
			item.setSelected(true);
			adapter.categorySelectMode = true;
			adapter.onFolderClick(target);
			adapter.categorySelectMode = false;
			item.setSelected(false);
		}
	}
}
