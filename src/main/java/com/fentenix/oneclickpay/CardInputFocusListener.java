package com.fentenix.oneclickpay;

import android.view.View;

final class CardInputFocusListener implements View.OnFocusChangeListener {
	final BaseUnbindCardActivity activity;

	CardInputFocusListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onFocusChange(View v, boolean hasFocus) {
		activity.updateExpiryState();
	}
}
