/*
 * After each edit of the expiry text, hides the expiry error, asks the activity to update the
 * expiry state and then the form state, and sets the cursor again.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ExpiryWatcher implements TextWatcher {
	final BaseUnbindCardActivity activity;

	ExpiryWatcher(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void afterTextChanged(Editable arg0) {
		activity.expiryError.setVisibility(View.GONE);
		activity.updateExpiryState();
		activity.refreshState();
		// The selection is applied again only after both updates have run.
		activity.expiryInput
				.setSelection(activity.expiryInput.getSelectionStart());
	}
}
