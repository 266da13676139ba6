package com.fentenix.fastpay.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class InputBankCarMoreInfoActivity$10 implements TextWatcher {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$10(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void afterTextChanged(Editable editable) {
		// Spaces are removed before counting, so "138 0013 8000" counts as 11 characters and
		// closes the keyboard.
		String text = editable.toString().replaceAll(" ", "");

		if (text.length() >= 11) {
			this.this$0.closedSoftKeyBoard();
		}

		// State 1 means there is text. The click handler for this field treats state 1 as "clear".
		if (text.length() > 0) {
			this.this$0.phoneInput.changeImageState(1);
		} else {
			this.this$0.phoneInput.changeImageState(0);
		}

		InputBankCarMoreInfoActivity.updateConfirmButton(this.this$0);
	}

	public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}
}
