/*
 * Text watcher that reruns the activity's validateInput after every edit of the field it is
 * attached to, so validation always reflects the current text. The before-change and on-change
 * callbacks are left empty.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;

 final class ValidateOnTextChangeWatcher implements TextWatcher {
	final BaseUnbindCardActivity activity;
	ValidateOnTextChangeWatcher(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		activity.validateInput();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

}
