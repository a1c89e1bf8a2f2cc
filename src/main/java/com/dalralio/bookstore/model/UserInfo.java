package com.dalralio.bookstore.model;

/**
 * Reply to a user info request.
 */
public class UserInfo extends ResponseData {
	public UserData userModel;
}
