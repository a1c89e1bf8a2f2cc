/*
 * Serves both as the long-press listener and as the OK handler of the confirm dialog it builds.
 * Deletion rewrites the saved folder list, resets the custom sort for that name and clears each
 * book's category. Listeners are then notified.
 */
package com.dalralio.bookmanager.folderlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.active.ScanResult;
import com.dalralio.bookmanager.active.StorageCoverManager;
import com.dalralio.bookmanager.model.VirtualFolder;

import java.util.ArrayList;

/**
 * A long press on a category asks to delete it. Its books stay on the shelf without a category,
 * its password goes, and the shelf returns to the default folder.
 */
final class CategoryLongClickListener implements View.OnLongClickListener, DialogInterface.OnClickListener {
	final VirtualFolder folder;
	private Context context;

	CategoryLongClickListener(VirtualFolder folder) {
		this.folder = folder;
	}

	@Override
	public final boolean onLongClick(View v) {
		// Saved here because onClick receives only the dialog, so onClick relies on a long press
		// having come first.
		context = v.getContext();
		new AlertDialog.Builder(context).setTitle(folder.getName()).setMessage(R.string.delete_category_message)
				.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
		return true;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ArrayList folders = AppSettings2.getVirtualFolders(context);
		// remove finds the saved copy through VirtualFolder equality; if none matches, the list is
		// saved unchanged.
		folders.remove(folder);
		AppSettings2.saveVirtualFolders(context, folders, folder.getName(), null);
		BookItem.updateSortCustomize(folder.getName());
		// Looks up the books still tagged with this category's name and clears their category one
		// by one.
		ArrayList books = StorageCoverManager.getInstance().getCategoryObjects(folder.getName(), null, context,
				new ScanResult());
		for (int i = 0; i < books.size(); i++) {
			((BookItem) books.get(i)).setCustomize(null);
		}
		// Sent last, so listeners only see the category after storage and books are updated.
		ActivationManager.getInstance().notifyEvent(ActiveEvent.DeleteCategory);
	}
}
