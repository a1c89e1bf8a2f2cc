package com.dalralio.bookstore.model;

/**
 * Outcome of an account change.
 */
public class AccountResult {
	public String resultCode;
	public String accountStatus;
	public String passwordStatus;
}
