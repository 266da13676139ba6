/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.fentenix.fastpay.exception;

public class CommandException extends Exception {

	public CommandException(String message) {
		super(message);
	}
}
