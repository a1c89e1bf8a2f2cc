package com.dalralio.bookstore.model;

/**
 * Common part of every store reply: success turns false when the reply carries an error element, which may give a code and a message.
 */
public class ResponseData {
	public boolean success = true;
	public String code;
	public String message;
}
