package com.dalralio.bookmanager.config;

import android.content.Context;

import com.dalralio.R;
import com.dalralio.bookmanager.AppSettings2;
import com.dalralio.bookmanager.model.VirtualFolder;

import java.util.ArrayList;

/**
 * The shelf's folders and which one is shown, and whether the category list is open. Categories
 * are read from AppSettings2 on every call, keeping the folder objects already handed out.
 */
public final class ConfigManager {
	private static ConfigManager instance = null;
	private final Context context;
	private final VirtualFolder defaultFolder;
	private final VirtualFolder netDiskFolder;
	private final VirtualFolder newCategoryFolder;
	private ArrayList folders = new ArrayList();
	private VirtualFolder currentFolder = null;

	private ConfigManager(Context context) {
		this.context = context;
		defaultFolder = new VirtualFolder("@default", 0, VirtualFolder.TYPE_DEFAULT,
				context.getString(R.string.category_all_books));
		netDiskFolder = new VirtualFolder("@netdisk", 0, VirtualFolder.TYPE_NET_DISK,
				context.getString(R.string.category_net_disk));
		newCategoryFolder = new VirtualFolder("@new", 0, VirtualFolder.TYPE_NEW_CATEGORY,
				context.getString(R.string.category_new));
	}

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Kept in the "customer" preferences under "classificationopen"; closed by default.
	 */
	public final boolean isClassificationOpen() {
		return context.getSharedPreferences("customer", 0).getBoolean("classificationopen", false);
	}

	public final void setClassificationOpen(boolean open) {
		context.getSharedPreferences("customer", 0).edit().putBoolean("classificationopen", open).commit();
	}

	/**
	 * The default folder, the categories in their saved order, the net disk and the entry that
	 * creates a category.
	 */
	public final synchronized ArrayList getFolders() {
		ArrayList list = new ArrayList();
		list.add(defaultFolder);
		ArrayList saved = AppSettings2.getVirtualFolders(context);
		for (int i = 0; i < saved.size(); i++) {
			int index = folders.indexOf(saved.get(i));
			list.add(index >= 0 ? folders.get(index) : saved.get(i));
		}
		list.add(netDiskFolder);
		list.add(newCategoryFolder);
		folders = list;
		return new ArrayList(list);
	}

	/**
	 * The folder last chosen, also across starts; the default folder when it is gone.
	 */
	public final synchronized VirtualFolder getCurrentFolder() {
		ArrayList list = getFolders();
		if (currentFolder == null) {
			String name = AppSettings2.getShelfViewCurrentShow(context);
			for (int i = 0; i < list.size(); i++) {
				if (((VirtualFolder) list.get(i)).getName().equals(name)) {
					currentFolder = (VirtualFolder) list.get(i);
				}
			}
		}
		if (currentFolder == null || !list.contains(currentFolder)) {
			currentFolder = defaultFolder;
		}
		return currentFolder;
	}

	public final synchronized void setCurrentFolder(VirtualFolder folder) {
		currentFolder = folder;
		AppSettings2.saveShelfViewCurrentShow(context, folder == null ? "" : folder.getName());
	}

	public final boolean isCurrentFolder(VirtualFolder folder) {
		return getCurrentFolder().equals(folder);
	}

	public final int getCurrentIndex() {
		int index = getFolders().indexOf(getCurrentFolder());
		return index < 0 ? 0 : index;
	}

	public final VirtualFolder getDefaultFolder() {
		return defaultFolder;
	}
}
