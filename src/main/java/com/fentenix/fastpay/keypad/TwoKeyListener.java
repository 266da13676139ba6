/*
 * Appends whatever button2 shows when pressed, so the digit added always matches that key's
 * current label.
 */
package com.fentenix.fastpay.keypad;

import android.view.View;

/**
 * 数字键: appends the digit this key shows (the digits are shuffled on every show).
 */
final class TwoKeyListener implements View.OnClickListener {

	final SecureKeyboard keyboard;

	TwoKeyListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		keyboard.editable.append(keyboard.button2.getText());
	}
}
