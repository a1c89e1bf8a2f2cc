/*
 * Sorts CmtPage objects by ascending page number; compare subtracts one page number from the
 * other, so pages 3 and 7 give -4.
 */
package com.dalralio.pdfreader.view;

import com.dalralio.pdfreader.comment.CmtPage;

import java.util.Comparator;

/**
 * Orders comment pages by page number.
 */
final class CmtPageComparator implements Comparator {
	final AnnotationListPanel panel;

	CmtPageComparator(AnnotationListPanel panel) {
		this.panel = panel;
	}

	@Override
	public int compare(Object a, Object b) {
		return ((CmtPage) a).pageNo() - ((CmtPage) b).pageNo();
	}
}
