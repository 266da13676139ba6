/*
 * Appends the current text of button6, so each press adds the digit that key displays right now.
 */
package com.fentenix.fastpay.keypad;

import android.view.View;

/**
 * 数字键: appends the digit this key shows (the digits are shuffled on every show).
 */
final class SixKeyListener implements View.OnClickListener {

	final SecureKeyboard keyboard;

	SixKeyListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		keyboard.editable.append(keyboard.button6.getText());
	}
}
