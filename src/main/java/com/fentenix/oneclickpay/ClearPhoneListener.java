/*
 * Click listener that empties the phone field of a BaseUnbindCardActivity when its clear control
 * is tapped.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class ClearPhoneListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;
	ClearPhoneListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}
	
	
	@Override
	public void onClick(View v) {
		activity.phoneInput.setText("");
	}
}
