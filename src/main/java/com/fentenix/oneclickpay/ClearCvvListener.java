/*
 * Click listener that empties the CVV field of a BaseUnbindCardActivity when its clear control is
 * tapped.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class ClearCvvListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;
	ClearCvvListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.cvvInput.setText("");
	}
}
