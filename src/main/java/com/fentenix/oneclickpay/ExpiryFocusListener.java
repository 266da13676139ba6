/*
 * Calls updateExpiryState on every focus change, gained or lost, of the view this listener is
 * attached to.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class ExpiryFocusListener implements View.OnFocusChangeListener {
	final BaseUnbindCardActivity activity;

	ExpiryFocusListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
		activity.updateExpiryState();
	}
}
