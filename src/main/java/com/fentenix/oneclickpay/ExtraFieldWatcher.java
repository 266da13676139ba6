/*
 * After each edit of the extra field, hides its error, recomputes the field and form state, then
 * tells the activity that the field was edited.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ExtraFieldWatcher implements TextWatcher {
	final BaseUnbindCardActivity activity;

	ExtraFieldWatcher(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void afterTextChanged(Editable arg0) {
		// Hiding the error first means a stale message disappears as soon as the user types.
		this.activity.extraFieldError.setVisibility(View.GONE);
		this.activity.updateExtraFieldState();
		this.activity.refreshState();
		this.activity.onExtraFieldEdited();
	}
}
