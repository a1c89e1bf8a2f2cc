package com.dalralio.pdfreader.contents;

/**
 * A user bookmark: a title, a message (the time it was made) and the page number it compares by,
 * as a string.
 */
public final class Bookmark {
	private String title;
	private String message;
	private String cmpValue;

	public Bookmark(String title, String message, String cmpValue) {
		this.title = title;
		this.message = message;
		this.cmpValue = cmpValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCmpValue() {
		return cmpValue;
	}

	public void setCmpValue(String cmpValue) {
		this.cmpValue = cmpValue;
	}

	/**
	 * The stored form "@title#message*cmpValue" that BookmarkManager.loadBookmarks parses.
	 */
	@Override
	public String toString() {
		return "@" + title + "#" + message + "*" + cmpValue;
	}
}
