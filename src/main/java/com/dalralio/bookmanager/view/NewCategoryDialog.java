/*
 * On OK, checks the typed name and builds a category stamped with the current time. If the
 * configured folders do not already hold an equal one, it appends the category to the saved list
 * and stores a password under the name when one was typed. Then it broadcasts a new-category
 * event. An empty or duplicate name only shows a toast and saves nothing.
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
import com.dalralio.bookmanager.active.ActivationManager;
import com.dalralio.bookmanager.active.ActiveEvent;
import com.dalralio.bookmanager.config.ConfigManager;
import com.dalralio.bookmanager.model.VirtualFolder;

import java.util.ArrayList;

/**
 * Asks for a new category's name and an optional password that locks it, then adds it to the
 * shelf's categories.
 */
public class NewCategoryDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private final EditText nameView;
	private final EditText passwordView;

	public NewCategoryDialog(Context context) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.new_category_dialog, null);
		nameView = (EditText) content.findViewById(R.id.category_name);
		passwordView = (EditText) content.findViewById(R.id.category_password);
		setTitle(R.string.category_new);
		setView(content);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Context context = getContext();
		// Trims first, then drops every newline left inside, so " A\nB " becomes "AB"; a name of
		// only spaces becomes empty and is refused below.
		String name = nameView.getText().toString().trim().replaceAll("\n", "");
		if (name.length() == 0) {
			AppState.showToast(context, context.getString(R.string.category_name_empty));
			return;
		}
		VirtualFolder folder = new VirtualFolder(name, System.currentTimeMillis());
		if (ConfigManager.getInstance(context).getFolders().contains(folder)) {
			AppState.showToast(context, context.getString(R.string.category_exists));
			return;
		}
		ArrayList folders = AppSettings2.getVirtualFolders(context);
		folders.add(folder);
		AppSettings2.saveVirtualFolders(context, folders, null, null);
		String password = passwordView.getText().toString();
		// An empty password field leaves the category without a stored password, and the
		// category's name is the key the password is saved under.
		if (password.length() > 0) {
			AppSettings2.savePassword(context, name, password);
		}
		// Sent only after both saves, so listeners that react to it read the new category list.
		ActivationManager.getInstance().notifyEvent(ActiveEvent.NewCategory);
	}
}
