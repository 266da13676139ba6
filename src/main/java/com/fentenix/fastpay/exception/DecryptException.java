/*
 * Checked exception carrying a message, with no extra fields or behaviour.
 */
package com.fentenix.fastpay.exception;

public class DecryptException extends Exception {

	public DecryptException(String message) {
		super(message);
	}
}
