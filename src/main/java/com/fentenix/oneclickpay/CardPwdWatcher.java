/*
 * Cuts the card password field down to at most six characters with no spaces, then asks the
 * activity to refresh its state.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CardPwdWatcher implements TextWatcher {
	final BaseUnbindCardActivity activity;

	CardPwdWatcher(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	public final void afterTextChanged(Editable arg0) {
		if (null != this.activity.cardPwdError)
			this.activity.cardPwdError.setVisibility(View.GONE);
		int i = arg0.length();
		// strip spaces and keep at most 6 characters
		String text = arg0.toString().replaceAll(" ", "");
		if (text.length() > 6)
			text = text.substring(0, 6);
		// setText calls this method again, and rewriting only on a length change ends that loop.
		// For example, "12 34567" (8 characters) becomes "123456" (6); the second pass sees 6
		// equal to 6 and does not rewrite.
		if (i != text.length()) {
			this.activity.cardPwdInput.setText(text);
			// Puts the cursor at the end of the shortened text.
			this.activity.cardPwdInput.setSelection(text.length());
		}
		this.activity.refreshState();
	}
}
