package com.fentenix.fastpay.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class InputBankCarMoreInfoActivity$25 implements TextWatcher {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$25(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void afterTextChanged(Editable editable) {
		String str = editable.toString().replaceAll(" ", "");
		// State 1 marks text present. The click handler for the security code uses it to decide
		// between clearing the field and showing help.
		if (str.length() > 0)
			this.this$0.cvvInput.changeImageState(1);
		else {
			this.this$0.cvvInput.changeImageState(0);
		}
		InputBankCarMoreInfoActivity.updateConfirmButton(this.this$0);
	}

	public final void beforeTextChanged(CharSequence sequence, int start,
	                                    int count, int after) {
	}

	public final void onTextChanged(CharSequence sequence, int start, int before,
	                                int count) {
	}
}
