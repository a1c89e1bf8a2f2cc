package com.dalralio.bookstore.model;

/**
 * Reply to an Alipay order request.
 */
public class AlipayInfo extends ResponseData {
	public AlipayModel alipayModel;
}
