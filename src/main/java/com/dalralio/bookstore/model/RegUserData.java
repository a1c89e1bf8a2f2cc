package com.dalralio.bookstore.model;

/**
 * A registration: success "1" and the page to show next.
 */
public class RegUserData {
	public String success;
	public String backurl;
}
