/*
 * Reads inputField's text and passes it to the callback when one is set, then always dismisses the
 * popup, even with no callback.
 */
package com.fentenix.fastpay.keypad;

import android.view.View;

/**
 * 确定键: hands the input to the callback and closes the keyboard.
 */
final class ConfirmKeyListener implements View.OnClickListener {

	final SecureKeyboard keyboard;

	ConfirmKeyListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public void onClick(View v) {
		if (keyboard.callback != null) {
			keyboard.callback.onInput(keyboard.inputField.getText().toString());
		}
		keyboard.popupWindow.dismiss();
	}
}
