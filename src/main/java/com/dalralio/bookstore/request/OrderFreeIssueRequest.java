package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.OrderData;
import com.dalralio.bookstore.model.OrderInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Asks for a free or already bought issue (productid in the URL). A granted order answers list (status, ordertype, cerurl, sxdurl); a refused one
 * error with its code and message.
 */
public final class OrderFreeIssueRequest extends BaseRequest {
	private OrderInfo response = new OrderInfo();

	@Override
	public final String getApiName() {
		return "smartq.bookstore.orderFreeIssue.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new OrderInfo();
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.result = new OrderData();
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("code".equals(localName)) {
			response.code = value;
		} else if ("message".equals(localName)) {
			response.message = value;
		} else if (response.result != null) {
			if ("status".equals(localName)) {
				response.result.status = value;
			} else if ("ordertype".equals(localName)) {
				response.result.orderType = value;
			} else if ("cerurl".equals(localName)) {
				response.result.cerUrl = value;
			} else if ("sxdurl".equals(localName)) {
				response.result.sxdUrl = value;
			}
		}
		clear();
	}
}
