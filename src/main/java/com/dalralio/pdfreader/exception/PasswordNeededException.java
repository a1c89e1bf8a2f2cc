package com.dalralio.pdfreader.exception;

/**
 * Thrown by the native engine when an encrypted document is opened without a password.
 */
public class PasswordNeededException extends RuntimeException {

	public PasswordNeededException(String message) {
		super(message);
	}
}
