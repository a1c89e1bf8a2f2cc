package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.OrderData;
import com.dalralio.bookstore.model.OrderInfo;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Orders an issue (productid, downtype in the URL). A granted order answers list (status, ordertype, cerurl, sxdurl); a refused one
 * error with its code and message.
 */
public class OrderIssueRequest extends ReplyRequest<OrderInfo> {

	@Override
	public String getApiName() {
		return "smartq.bookstore.orderIssue.xml";
	}

	@Override
	protected final OrderInfo newResponse() {
		return new OrderInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		if ("list".equals(localName)) response.result = new OrderData();
		return null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (response.result == null) {
			return false;
		} else if ("status".equals(localName)) {
			response.result.status = value;
		} else if ("ordertype".equals(localName)) {
			response.result.orderType = value;
		} else if ("cerurl".equals(localName)) {
			response.result.cerUrl = value;
		} else if ("sxdurl".equals(localName)) {
			response.result.sxdUrl = value;
		} else {
			return false;
		}
		return true;
	}
}
