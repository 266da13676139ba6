package com.fentenix.fastpay.ui;

import android.view.View;

final class InputBankCarMoreInfoActivity$15 implements View.OnFocusChangeListener {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$15(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus hides the keyboard instead of showing it. Losing focus does nothing.
		if (hasFocus) {
			InputBankCarMoreInfoActivity activity = this.this$0;
			this.this$0.ownerInput.getEditTextInput();
			InputBankCarMoreInfoActivity.hideKeyboard(activity);
		}
	}
}
