/*
 * Keeps the clear icon in step with the field's text after every edit: visible when the field
 * holds any text, gone when it is empty.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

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
			this.activity.clearIcon.setVisibility(View.VISIBLE);
		else
			this.activity.clearIcon.setVisibility(View.GONE);
		// Runs on every edit, including one that empties the field, so the activity's state also
		// reflects a cleared field.
		this.activity.refreshState();
	}
}
