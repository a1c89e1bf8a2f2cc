/*
 * Compares two BookItem objects by the parent of their file path, with a missing path counting as
 * larger.
 */
package com.dalralio.bookmanager.folderlist;

import java.util.Comparator;

/**
 * Orders books by their folder, keeping the order within a folder; placeholders go last.
 */
final class PathComparator implements Comparator {
	PathComparator(BookShelfAdapter adapter) {
	}

	@Override
	public final int compare(Object first, Object second) {
		String firstPath = ((BookItem) first).getFilePath();
		String secondPath = ((BookItem) second).getFilePath();
		if (firstPath == null || secondPath == null) {
			// A null path sorts after a non-null one, and two nulls are equal: for example, null
			// against "/a/b" gives 1 - 0 = 1.
			return (firstPath == null ? 1 : 0) - (secondPath == null ? 1 : 0);
		}
		String firstParent = BookShelfAdapter.getParentPath(firstPath);
		String secondParent = BookShelfAdapter.getParentPath(secondPath);
		// String.valueOf turns a null parent into the text "null", so compareTo cannot throw.
		// Equal parents give 0, so the order within a folder depends on the sort being stable.
		return String.valueOf(firstParent).compareTo(String.valueOf(secondParent));
	}
}
