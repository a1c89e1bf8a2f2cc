package com.dalralio.pdfreader.c;

/**
 * Told by the application that the reader settings changed.
 */
public interface ReaderListener {

	void refreshAdapter();
}
