/*
 * Each press empties the keyboard's shared editable buffer; an already empty buffer stays empty.
 */
package com.fentenix.fastpay.keypad;

import android.view.View;

/**
 * 清空键: empties the input.
 */
final class ClearKeyListener implements View.OnClickListener {

	final SecureKeyboard keyboard;

	ClearKeyListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		keyboard.editable.clear();
	}
}
