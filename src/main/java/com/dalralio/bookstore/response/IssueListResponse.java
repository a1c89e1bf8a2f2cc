/*
 * Fills an IssueListInfo from the getIssueList reply. Only issue elements open an item; year and
 * total are read as plain fields while no item is open. setIssueField is static and
 * package-visible, so IssueByIdResponse reuses the same field mapping for its single issue.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.IssueItem;
import com.dalralio.bookstore.model.IssueListInfo;
import com.dalralio.bookstore.model.YearInfo;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Parses an issue list (past issues of a title, or search hits): list holds total, one issue element per issue and
 * one year element per year the list can be filtered by.
 */
public final class IssueListResponse extends ReplyRequest<IssueListInfo> {

	/**
	 * Stores one issue field.
	 */
	static boolean setIssueField(IssueItem issue, String localName, String value) {
		// Returns true only for the twelve names matched below. A name that repeats within one
		// issue overwrites its earlier value.
		if ("id".equals(localName)) {
			issue.id = value;
		} else if ("name".equals(localName)) {
			issue.name = value;
		} else if ("price".equals(localName)) {
			issue.price = value;
		} else if ("publishstyle".equals(localName)) {
			issue.publishStyle = value;
		} else if ("publishtime".equals(localName)) {
			issue.publishTime = value;
		} else if ("summary".equals(localName)) {
			issue.summary = value;
		} else if ("publishrule".equals(localName)) {
			issue.publishRule = value;
		} else if ("cerurl".equals(localName)) {
			issue.cerUrl = value;
		} else if ("sxdurl".equals(localName)) {
			issue.sxdUrl = value;
		} else if ("orderstatus".equals(localName)) {
			issue.orderStatus = value;
		} else if ("coverurl".equals(localName)) {
			issue.coverUrl = value;
		} else if ("downtype".equals(localName)) {
			issue.downType = value;
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getIssueList.xml";
	}

	@Override
	protected final IssueListInfo newResponse() {
		return new IssueListInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		return "issue".equals(localName) ? add(response.issues, new IssueItem()) : null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (item != null) {
			return setIssueField((IssueItem) item, localName, value);
		} else if ("year".equals(localName)) {
			// Each year element makes its own YearInfo, so two year values give two entries in
			// document order, and duplicates are not merged.
			YearInfo year = new YearInfo();
			year.year = value;
			response.years.add(year);
		} else if ("total".equals(localName)) {
			// total is kept as the raw text and is not parsed to a number.
			response.total = value;
		} else {
			return false;
		}
		return true;
	}
}
