/*
 * ConfirmKeyListener calls onInput once per confirm press, and only when a callback is set.
 */
package com.fentenix.fastpay.keypad;

/**
 * SecureKeyboard's result: the text typed when the user confirms.
 */
public interface KeyboardCallback {

	void onInput(String text);
}
