package com.dalralio.pdfreader;

/**
 * Told by the application that the reader settings changed.
 */
public interface ReaderListener {

	void refreshAdapter();
}
