/*
 * Checked exception made from a message or by wrapping a cause.
 */
package com.fentenix.fastpay.exception;

public class NetworkException extends Exception {

	public NetworkException(String message) {
		super(message);
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
