package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.DownTypeInfo;
import com.dalralio.bookstore.model.IssueInfo;
import com.dalralio.bookstore.model.IssueItem;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Parses one issue: list holds an issue element and one type element (name, value, tips) per download type.
 */
public final class IssueByIdResponse extends BaseRequest {
	private IssueInfo response = new IssueInfo();
	private DownTypeInfo downType;

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getIssue.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new IssueInfo();
		downType = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("issue".equals(localName)) {
			response.issue = new IssueItem();
		} else if ("type".equals(localName)) {
			downType = new DownTypeInfo();
			response.downTypes.add(downType);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("type".equals(localName)) {
			downType = null;
		} else if (downType != null) {
			if ("name".equals(localName)) {
				downType.name = value;
			} else if ("value".equals(localName)) {
				downType.value = value;
			} else if ("tips".equals(localName)) {
				downType.tips = value;
			}
		} else if ("code".equals(localName)) {
			response.code = value;
		} else if (response.issue != null) {
			IssueListResponse.setIssueField(response.issue, localName, value);
		}
		clear();
	}
}
