/*
 * Appends button8's current label, not a fixed digit, so the typed digit is whatever that button
 * shows right now.
 */
package com.fentenix.fastpay.keypad;

import android.view.View;

/**
 * 数字键: appends the digit this key shows (the digits are shuffled on every show).
 */
final class EightKeyListener implements View.OnClickListener {

	final SecureKeyboard keyboard;

	EightKeyListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		keyboard.editable.append(keyboard.button8.getText());
	}
}
