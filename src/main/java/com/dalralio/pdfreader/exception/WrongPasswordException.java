package com.dalralio.pdfreader.exception;

/**
 * Thrown by the native engine when the password given for an encrypted document is wrong.
 */
public class WrongPasswordException extends RuntimeException {

	public WrongPasswordException(String message) {
		super(message);
	}
}
