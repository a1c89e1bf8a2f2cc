package com.dalralio.bookstore.model;

/**
 * Reply to an order: result.status "1" is a granted order whose files are at cerUrl / sxdUrl.
 */
public class OrderInfo extends ResponseData {
	public OrderData result;
}
