/*
 * Fills an IssueInfo from the getIssue reply. The issue element becomes response.issue, and its
 * fields go through IssueListResponse.setIssueField. Each type element adds a DownTypeInfo to
 * downTypes, which is then filled with name, value and tips.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.DownTypeInfo;
import com.dalralio.bookstore.model.IssueInfo;
import com.dalralio.bookstore.model.IssueItem;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Parses one issue: list holds an issue element and one type element (name, value, tips) per download type.
 */
public final class IssueByIdResponse extends ReplyRequest<IssueInfo> {

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getIssue.xml";
	}

	@Override
	protected final IssueInfo newResponse() {
		return new IssueInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		if ("issue".equals(localName)) {
			// A second issue element replaces the first, because issue is a single field and not a
			// list.
			response.issue = new IssueItem();
			return response.issue;
		}
		return "type".equals(localName) ? add(response.downTypes, new DownTypeInfo()) : null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (item instanceof IssueItem) {
			return IssueListResponse.setIssueField((IssueItem) item, localName, value);
		} else if (item == null) {
			return false;
		} else if ("name".equals(localName)) {
			((DownTypeInfo) item).name = value;
		} else if ("value".equals(localName)) {
			((DownTypeInfo) item).value = value;
		} else if ("tips".equals(localName)) {
			((DownTypeInfo) item).tips = value;
		} else {
			return false;
		}
		return true;
	}
}
