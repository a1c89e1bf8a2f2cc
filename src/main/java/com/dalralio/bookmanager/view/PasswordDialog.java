/*
 * Titles the dialog with the category's title, or its name when the title is null. On OK, it
 * compares the typed text with the password stored under the category's name.
 */
package com.dalralio.bookmanager.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.AppState;
import com.dalralio.bookmanager.model.VirtualFolder;

/**
 * Asks for a locked category's password; the right one unlocks the category for this process.
 */
public class PasswordDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final VirtualFolder folder;
	private final EditText passwordView;

	public PasswordDialog(Context context, VirtualFolder folder) {
		super(context);
		this.folder = folder;
		View content = LayoutInflater.from(context).inflate(R.layout.shelf_password_dialog, null);
		passwordView = (EditText) content.findViewById(R.id.password_edit);
		setTitle(folder.getTitle() == null ? folder.getName() : folder.getTitle());
		setView(content);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		// Cancel has no listener, so it only closes the dialog and leaves the folder as it was.
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The comparison is exact, with no trimming, so a trailing space fails; a wrong entry
		// leaves the folder unchanged and only shows a toast.
		if (passwordView.getText().toString().equals(AppSettings2.getPassword(getContext(), folder.getName()))) {
			folder.setUnlocked(true);
		} else {
			AppState.showToast(getContext(), getContext().getString(R.string.password_wrong));
		}
	}
}
