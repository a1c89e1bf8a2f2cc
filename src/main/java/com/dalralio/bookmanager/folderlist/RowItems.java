package com.dalralio.bookmanager.folderlist;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The items of one list row.
 */
final class RowItems {
	final ArrayList items = new ArrayList();

	RowItems(BaseAdapter adapter) {
	}
}
