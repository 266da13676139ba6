/*
 * Shows the activity's clear icon only while the watched field has focus, and hides it with GONE
 * so it takes no layout space.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class ClearIconFocusListener implements View.OnFocusChangeListener {
	final BaseUnbindCardActivity activity;

	ClearIconFocusListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			this.activity.clearIcon.setVisibility(View.VISIBLE);
		else
			this.activity.clearIcon.setVisibility(View.GONE);
	}
}
