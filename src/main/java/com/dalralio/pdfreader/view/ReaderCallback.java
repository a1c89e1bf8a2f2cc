package com.dalralio.pdfreader.view;

/**
 * What the reader's menu panel asks of the reader.
 */
public interface ReaderCallback {
	void closeComment();

	void setTabIndex(int index);
}
