/*
 * Keyboard callback that replaces the whole CVV field with the keypad's text and then revalidates
 * the activity's input after every key.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.keypad.KeyboardCallback;

 final class ResultTextCallback implements KeyboardCallback {
	
	final BaseUnbindCardActivity activity;
	ResultTextCallback(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}

	@Override
	public void onInput(String text) {
		activity.cvvInput.setText(text);
		activity.validateInput();
	}

}
