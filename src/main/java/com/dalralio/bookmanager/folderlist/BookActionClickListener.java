/*
 * Each button first closes the adapter's action dialog. The button's view id then picks one action
 * on the book this listener was built for, and only the shelf toggle redraws the list.
 */
package com.dalralio.bookmanager.folderlist;

import android.view.View;

import com.dalralio.R;
import com.dalralio.bookmanager.preview.FileType;
import com.dalralio.bookmanager.view.DeleteBooksDialog;

/**
 * The buttons of a file manager item's action dialog: put on or take off the shelf, delete,
 * rename, details.
 */
final class BookActionClickListener implements View.OnClickListener {
	final FolderAdapter adapter;
	final BookItem book;

	BookActionClickListener(FolderAdapter adapter, BookItem book) {
		this.adapter = adapter;
		this.book = book;
	}

	@Override
	public final void onClick(View v) {
		adapter.actionDialog.dismiss();
		int id = v.getId();
		if (R.id.book_info == id) {
			// Passes the opposite of the current highlight flag, so a second tap undoes the first;
			// the redraw then shows the new state.
			FolderAdapter.updatePdfBook(book, !book.isHighlighted());
			adapter.notifyDataSetChanged();
		} else if (R.id.book_remove == id) {
			// Folders are never deleted from here; other items go to the delete dialog with mode
			// 1, the value the shelf menu also uses outside the net disk.
			if (FileType.Folder != book.getType()) {
				new DeleteBooksDialog(adapter.context, book, 1).show();
			}
		} else if (R.id.book_rename == id) {
			// Only PDF items can be renamed; for other types the button just closes the dialog.
			if (FileType.Pdf == book.getType()) {
				new RenameDialog(adapter.context, book, adapter).show();
			}
		} else if (R.id.book_info_folder == id) {
			BookMenuClickListener.showInfo(adapter.context, book);
		}
	}
}
