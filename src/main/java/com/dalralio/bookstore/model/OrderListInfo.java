package com.dalralio.bookstore.model;

import java.util.ArrayList;

/**
 * One page of the purchase records and their total count.
 */
public class OrderListInfo extends ResponseData {
	public String totalCount;
	public ArrayList<OrderItem> items = new ArrayList<OrderItem>();
}
