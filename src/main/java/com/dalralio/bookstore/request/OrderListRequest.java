package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.OrderItem;
import com.dalralio.bookstore.model.OrderListInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

/**
 * Fetches one page of purchase records: list holds totalcount and one item (bookname, filesize, orderid) each.
 */
public final class OrderListRequest extends BaseRequest {
	private OrderListInfo response = new OrderListInfo();
	private OrderItem item;

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getOrderList.xml";
	}

	@Override
	public final ResponseData getResponse() {
		return response;
	}

	@Override
	public final void startDocument() {
		super.startDocument();
		response = new OrderListInfo();
		item = null;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("list".equals(localName)) {
			response.success = true;
		} else if ("error".equals(localName)) {
			response.success = false;
		} else if ("item".equals(localName)) {
			item = new OrderItem();
			response.items.add(item);
		}
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String value = text.trim();
		if ("item".equals(localName)) {
			item = null;
		} else if ("totalcount".equals(localName)) {
			response.totalCount = value;
		} else if (item != null) {
			if ("bookname".equals(localName)) {
				item.bookName = value;
			} else if ("filesize".equals(localName)) {
				item.fileSize = value;
			} else if ("orderid".equals(localName)) {
				item.orderId = value;
			}
		}
		clear();
	}
}
