package com.dalralio.bookstore.model;

/**
 * Reply to a registration; code "5002" is an e-mail already registered.
 */
public class RegUserInfo extends ResponseData {
	public RegUserData info;
}
