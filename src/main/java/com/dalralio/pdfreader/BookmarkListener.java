/*
 * Callback that BookmarkManager runs after its bookmark list changes.
 */
package com.dalralio.pdfreader;

public interface BookmarkListener {
	void OnBookmarkChanged();
}
