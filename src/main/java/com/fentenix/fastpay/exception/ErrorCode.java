/*
 * Checked exception built either from a message or by wrapping another throwable.
 */
package com.fentenix.fastpay.exception;

public class ErrorCode extends Exception {

	public ErrorCode(String message) {
		super(message);
	}

	public ErrorCode(Throwable cause) {
		super(cause);
	}
}
