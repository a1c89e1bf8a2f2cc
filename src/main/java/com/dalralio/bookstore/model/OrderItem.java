package com.dalralio.bookstore.model;

/**
 * One purchase record; orderId is the issue id to download it again.
 */
public class OrderItem {
	public String bookName;
	public String fileSize;
	public String orderId;
}
