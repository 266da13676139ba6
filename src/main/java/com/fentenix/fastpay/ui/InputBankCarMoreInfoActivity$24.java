package com.fentenix.fastpay.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class InputBankCarMoreInfoActivity$24 implements TextWatcher {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$24(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void afterTextChanged(Editable editable) {
		// Only plain spaces are removed, so a name made only of spaces hides the clear icon.
		String str = editable.toString().replaceAll(" ", "");
		if (str.length() > 0)
			this.this$0.holderNameInput.getImageViewClear().setVisibility(0);
		else {
			this.this$0.holderNameInput.getImageViewClear().setVisibility(4);
		}
		// Runs on every edit, so the confirm button follows the current contents of each field.
		InputBankCarMoreInfoActivity.updateConfirmButton(this.this$0);
	}

	public final void beforeTextChanged(CharSequence sequence, int start,
	                                    int count, int after) {
	}

	public final void onTextChanged(CharSequence sequence, int start, int before,
	                                int count) {
	}
}
