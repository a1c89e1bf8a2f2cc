package com.dalralio.bookstore.model;

/**
 * The order string handed to the Alipay pay helper.
 */
public class AlipayModel {
	public String orderInfo;
}
