package com.dalralio.bookstore.request;

/**
 * Asks for a free or already bought issue (productid in the URL); the reply is that of an order.
 */
public final class OrderFreeIssueRequest extends OrderIssueRequest {

	@Override
	public final String getApiName() {
		return "smartq.bookstore.orderFreeIssue.xml";
	}
}
