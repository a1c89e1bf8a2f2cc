/*
 * Collects the books to delete when the dialog is built, then on OK either hands each one to the
 * net disk page or takes it off the shelf and deletes its file and its comments file. In the shelf
 * case, one folder event follows once all the books are done. show refuses an empty selection with
 * a toast instead of opening the dialog.
 */
package com.dalralio.bookmanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.folderlist.BookItem;
import com.dalralio.bookmanager.netdisk.NetDiskPage;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks to delete one book or the checked books. Mode 1 takes them off the shelf and deletes their
 * files (and comments); mode 2 deletes them from the net disk.
 */
public class DeleteBooksDialog extends AlertDialog implements DialogInterface.OnClickListener {
	/**
	 * Holds BookItems. The list constructor keeps only books that are selected and not isPdfEmpty,
	 * so this list may end up empty.
	 */
	private final ArrayList books = new ArrayList();
	private final int mode;

	public DeleteBooksDialog(Context context, BookItem book, int mode) {
		super(context);
		this.mode = mode;
		books.add(book);
		init();
	}

	public DeleteBooksDialog(Context context, ArrayList covers, int mode) {
		super(context);
		this.mode = mode;
		for (int i = 0; i < covers.size(); i++) {
			BookItem book = (BookItem) covers.get(i);
			if (book.isSelected() && !book.isPdfEmpty()) {
				books.add(book);
			}
		}
		init();
	}

	private void init() {
		setTitle(R.string.delete_books_title);
		setMessage(getContext().getString(2 == mode ? R.string.delete_books_netdisk : R.string.delete_books_message,
				books.size()));
		setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public void show() {
		// With nothing collected the dialog is never shown, so OK cannot be pressed with zero
		// books.
		if (books.isEmpty()) {
			AppState.showToast(getContext(), getContext().getString(R.string.no_book_selected));
			return;
		}
		super.show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (2 == mode) {
			NetDiskPage page = NetDiskPage.getInstance(getContext());
			for (int i = 0; i < books.size(); i++) {
				page.delete(books.get(i));
			}
			return;
		}
		ActivationManager manager = ActivationManager.getInstance();
		for (int i = 0; i < books.size(); i++) {
			BookItem book = (BookItem) books.get(i);
			manager.updateBook(book, false);
			// File.delete returns false when a file is missing, and the loop goes on either way,
			// so a book with no comments file is handled like any other.
			new File(book.getFilePath()).delete();
			new File(book.getFilePath() + ".cmt").delete();
		}
		// The file manager lists its folder again without the deleted files.
		manager.notifyEvent(ActiveEvent.FolderRemove);
	}
}
