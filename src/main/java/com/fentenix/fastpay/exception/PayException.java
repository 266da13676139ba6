/*
 * Extends RuntimeException, so no throws clause is needed where it is raised.
 */
package com.fentenix.fastpay.exception;

/** Unchecked: thrown from buildBody() throws JSONException and caught on its own after it. */
public class PayException extends RuntimeException {

	public PayException(String message) {
		super(message);
	}
}
