/*
 * When built, the dialog fills its edit field with the book's current file name and makes itself
 * the OK handler. On OK, onClick trims the entry and ignores it if it is empty or unchanged. It
 * then picks the rename call by whether the book has a database uri and shows a toast on failure.
 * On success it redraws the adapter and asks the ActivationManager to rescan.
 */
package com.dalralio.bookmanager.folderlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.dalralio.R;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.active.ActivationManager;

/**
 * Asks for a book's new name and renames its file, with the shelf row when it has one; the shelf
 * then reads its books again.
 */
final class RenameDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final BookItem book;
	private final BaseAdapter list;
	private final EditText nameView;

	RenameDialog(Context context, BookItem book, BaseAdapter list) {
		super(context);
		this.book = book;
		this.list = list;
		View content = LayoutInflater.from(context).inflate(R.layout.shelf_rename_dialog, null);
		nameView = (EditText) content.findViewById(R.id.rename_edit);
		nameView.setText(book.getFileName());
		setTitle(R.string.rename);
		setView(content);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		// Cancel has no listener, so the AlertDialog just closes.
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = nameView.getText().toString().trim();
		// For example, " Book.pdf " trims to "Book.pdf"; if that is the current name, nothing is
		// renamed and no toast is shown.
		if (name.length() == 0 || name.equals(book.getFileName())) {
			return;
		}
		// A non-null database uri selects renameFile, and a null one selects renameFileLocal.
		boolean renamed = book.getDbUri() != null ? book.renameFile(name) : book.renameFileLocal(name);
		if (!renamed) {
			AppState.showToast(getContext(), getContext().getString(R.string.rename_failed));
			return;
		}
		// The adapter redraws its rows first, and the rescan that follows reloads the shelf's
		// data.
		list.notifyDataSetChanged();
		ActivationManager.getInstance().rescan();
	}
}
