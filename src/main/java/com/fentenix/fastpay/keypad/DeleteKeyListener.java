/*
 * Deletes only the last character of the editable buffer; on an empty buffer the length check
 * makes the press do nothing.
 */
package com.fentenix.fastpay.keypad;

import android.view.View;

/**
 * 删除键: removes the last character.
 */
final class DeleteKeyListener implements View.OnClickListener {

	final SecureKeyboard keyboard;

	DeleteKeyListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		int length = keyboard.editable.length();
		if (length > 0) {
			keyboard.editable.delete(length - 1, length);
		}
	}
}
