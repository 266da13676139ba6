package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;

final class ClearIconWatcher implements TextWatcher {
	final BaseUnbindCardActivity activity;

	ClearIconWatcher(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void afterTextChanged(Editable arg0) {
		if (arg0.length() > 0)
			this.activity.clearIcon.setVisibility(0);
		else
			this.activity.clearIcon.setVisibility(8);
		this.activity.refreshState();
	}
}
