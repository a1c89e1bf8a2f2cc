package com.dalralio.pdfreader.exception;

/**
 * Thrown by the native engine when a text search fails.
 */
public class PageSearchException extends Exception {

	public PageSearchException(String message) {
		super(message);
	}
}
