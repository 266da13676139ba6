package com.fentenix.fastpay.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class InputBankCarMoreInfoActivity$22 implements TextWatcher {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$22(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void afterTextChanged(Editable editable) {
		// Spaces are stripped and the rest trimmed, so input of only whitespace counts as empty.
		String str = editable.toString().replace(" ", "");
		if (TextUtils.isEmpty(str.trim()))
			this.this$0.cardNumberInput.getImageViewClear().setVisibility(4);
		else {
			this.this$0.cardNumberInput.getImageViewClear().setVisibility(0);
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
