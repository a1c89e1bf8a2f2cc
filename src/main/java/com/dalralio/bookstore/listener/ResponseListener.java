package com.dalralio.bookstore.listener;

/**
 * Receives the outcome of a store action: a status code (200 parsed reply, 300 failure, 100 no reply), the parsed
 * object or null, and the name of the action that produced it.
 */
public interface ResponseListener {
	public void setData(int code, Object data, String action);
}
