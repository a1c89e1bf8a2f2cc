package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.IssueItem;
import com.dalralio.bookstore.model.IssueListInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.model.YearInfo;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Parses an issue list (past issues of a title, or search hits): list holds total, one issue element per issue and
 * one year element per year the list can be filtered by.
 */
public final class IssueListResponse extends BaseRequest {
	private IssueListInfo response = new IssueListInfo();
	private IssueItem issue;

	/**
	 * Stores one issue field.
	 */
	static void setIssueField(IssueItem issue, String localName, String value) {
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
		}
	}

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getIssueList.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new IssueListInfo();
		issue = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("issue".equals(localName)) {
			issue = new IssueItem();
			response.issues.add(issue);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("issue".equals(localName)) {
			issue = null;
		} else if (issue != null) {
			setIssueField(issue, localName, value);
		} else if ("year".equals(localName)) {
			YearInfo year = new YearInfo();
			year.year = value;
			response.years.add(year);
		} else if ("total".equals(localName)) {
			response.total = value;
		} else if ("code".equals(localName)) {
			response.code = value;
		}
		clear();
	}
}
