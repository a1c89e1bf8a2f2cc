package com.dalralio.pdfreader.view;

/**
 * Told when the side menu opens and closes, so the reader can hide its bars meanwhile.
 */
public interface MainToolbarCallback {
	void hideMainToolbar();

	void onOpen();

	void onClose();
}
