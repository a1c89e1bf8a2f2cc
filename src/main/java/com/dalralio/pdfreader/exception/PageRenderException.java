package com.dalralio.pdfreader.exception;

/**
 * Thrown by the native engine when a page cannot be laid out or drawn.
 */
public class PageRenderException extends RuntimeException {

	public PageRenderException(String message) {
		super(message);
	}
}
