package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;

final class ValidateOnTextChangeWatcher2 implements TextWatcher {
	final BaseUnbindCardActivity activity;
	ValidateOnTextChangeWatcher2(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.validateInput();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
	
	}

}
