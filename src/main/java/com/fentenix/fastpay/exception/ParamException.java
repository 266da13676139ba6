/*
 * Checked exception with a message; PaymentException extends it, so catching this catches both.
 */
package com.fentenix.fastpay.exception;

public class ParamException extends Exception {

	public ParamException(String message) {
		super(message);
	}
}
