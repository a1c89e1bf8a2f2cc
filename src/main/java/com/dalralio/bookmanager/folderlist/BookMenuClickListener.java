/*
 * A shelf menu button closes the adapter's menu dialog and is then routed by its view id. Whether
 * the net disk folder is selected changes how delete works and turns rename off. The file
 * manager's action dialog also uses showInfo.
 */
package com.dalralio.bookmanager.folderlist;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.dalralio.R;
import com.dalralio.bookmanager.preview.FileType;
import com.dalralio.bookmanager.view.DeleteBooksDialog;

/**
 * The buttons of a shelf book's menu: details, delete, rename.
 */
final class BookMenuClickListener implements View.OnClickListener {
	final BookShelfAdapter adapter;
	final BookItem item;

	BookMenuClickListener(BookShelfAdapter adapter, BookItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		adapter.menuDialog.dismiss();
		int id = v.getId();
		if (R.id.book_info == id) {
			showInfo(adapter.context, item);
		} else if (R.id.book_remove == id) {
			// Delete uses mode 2 while the net disk folder is selected and mode 1 otherwise.
			new DeleteBooksDialog(adapter.context, item, adapter.isNetDiskSelected() ? 2 : 1).show();
		} else if (R.id.book_rename == id && !adapter.isNetDiskSelected()) {
			new RenameDialog(adapter.context, item, adapter).show();
		}
	}

	/**
	 * The item's path and its date and size, or a folder's number of entries.
	 */
	static void showInfo(Context context, BookItem item) {
		String details;
		// For a folder, the rank is shown as its entry count. For a file, the second display line
		// is taken as the date and size text, so getDisplayLines must return at least two entries.
		if (FileType.Folder == item.getType()) {
			details = item.getRank() + " " + context.getString(R.string.file_size_folder);
		} else {
			details = item.getDisplayLines()[1];
		}
		// The OK button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(item.getFileName())
				.setMessage(item.getFilePath() + "\n" + details)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
