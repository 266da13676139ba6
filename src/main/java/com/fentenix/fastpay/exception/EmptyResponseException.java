/*
 * Checked exception with only a message, so callers must catch or declare it.
 */
package com.fentenix.fastpay.exception;

public class EmptyResponseException extends Exception {

	public EmptyResponseException(String message) {
		super(message);
	}
}
