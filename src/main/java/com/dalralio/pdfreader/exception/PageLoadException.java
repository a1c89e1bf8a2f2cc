package com.dalralio.pdfreader.exception;

/**
 * Thrown by the native engine when a page cannot be opened.
 */
public class PageLoadException extends RuntimeException {

	public PageLoadException(String message) {
		super(message);
	}
}
