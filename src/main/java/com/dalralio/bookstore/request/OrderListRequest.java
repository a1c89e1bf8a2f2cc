/*
 * Each item element adds an OrderItem that setField fills until the item closes. Outside an item,
 * only totalcount is kept. Other elements fall back to BaseRequest, which keeps only code and
 * message.
 */
package com.dalralio.bookstore.request;

import com.dalralio.bookstore.model.OrderItem;
import com.dalralio.bookstore.model.OrderListInfo;
import com.dalralio.bookstore.net.ReplyRequest;

/**
 * Fetches one page of purchase records: list holds totalcount and one item (bookname, filesize, orderid) each.
 */
public final class OrderListRequest extends ReplyRequest<OrderListInfo> {

	@Override
	public final String getApiName() {
		return "smartq.bookstore.getOrderList.xml";
	}

	@Override
	protected final OrderListInfo newResponse() {
		return new OrderListInfo();
	}

	@Override
	protected final Object startItem(String localName) {
		return "item".equals(localName) ? add(response.items, new OrderItem()) : null;
	}

	@Override
	protected final boolean setField(String localName, String value) {
		if (item == null) {
			// totalcount counts only outside an item; one nested in an item falls to the else
			// branch and is dropped.
			if (!"totalcount".equals(localName)) return false;
			response.totalCount = value;
		} else if ("bookname".equals(localName)) {
			((OrderItem) item).bookName = value;
		} else if ("filesize".equals(localName)) {
			((OrderItem) item).fileSize = value;
		} else if ("orderid".equals(localName)) {
			((OrderItem) item).orderId = value;
		} else {
			return false;
		}
		return true;
	}
}
