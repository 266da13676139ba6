/*
 * Extends JSONException, so any handler catching JSONException also receives this.
 */
package com.fentenix.fastpay.exception;

import org.json.JSONException;

public class ParseException2 extends JSONException {

	public ParseException2(String message) {
		super(message);
	}
}
