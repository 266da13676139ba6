/*
 * Recomputes the extra field's state on every focus change, whether focus is gained or lost.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class ExtraFieldFocusListener implements View.OnFocusChangeListener {
	final BaseUnbindCardActivity activity;

	ExtraFieldFocusListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
		this.activity.updateExtraFieldState();
	}
}
