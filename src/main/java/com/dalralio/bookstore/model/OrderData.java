package com.dalralio.bookstore.model;

/**
 * The granted order: status, orderType ("1" month, "2" year) and the download addresses.
 */
public class OrderData {
	public String status;
	public String orderType;
	public String cerUrl;
	public String sxdUrl;
}
