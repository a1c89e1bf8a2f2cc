package com.dalralio.bookstore.model;

/**
 * Reply to an account request: result, the outcome, comes with a list element.
 */
public class AccountInfo extends ResponseData {
	public AccountResult result;
}
