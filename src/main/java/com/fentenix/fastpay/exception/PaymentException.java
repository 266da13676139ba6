/*
 * A ParamException subtype, so any catch of ParamException also receives it.
 */
package com.fentenix.fastpay.exception;

public class PaymentException extends ParamException {

	public PaymentException(String message) {
		super(message);
	}
}
