package com.dalralio.bookmanager.model;

import android.text.TextUtils;

import java.util.Observable;

/**
 * A category of the shelf. Books are filed under its name (_customize). Besides the categories
 * there are the default folder of all books, the net disk and the entry that creates a category.
 * Observers hear when a locked folder is unlocked.
 */
public class VirtualFolder extends Observable {
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_DEFAULT = 4097;
	public static final int TYPE_NET_DISK = 65537;
	public static final int TYPE_NEW_CATEGORY = 1048577;

	private final String name;
	private long time;
	private final int type;
	private final String title;
	private boolean unlocked = false;

	public VirtualFolder(String name, long time) {
		this(name, time, TYPE_CATEGORY, null);
	}

	public VirtualFolder(String name, long time, int type, String title) {
		this.name = name;
		this.time = time;
		this.type = type;
		this.title = title;
	}

	public final String getName() {
		return name;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	/**
	 * The text shown instead of the name, or null to show the name.
	 */
	public final String getTitle() {
		return title;
	}

	public final int getType() {
		return type;
	}

	public final boolean isUnlocked() {
		return unlocked;
	}

	public final void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
		setChanged();
		notifyObservers();
	}

	public final boolean isValid() {
		return !TextUtils.isEmpty(name);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof VirtualFolder && name != null && name.equals(((VirtualFolder) other).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
