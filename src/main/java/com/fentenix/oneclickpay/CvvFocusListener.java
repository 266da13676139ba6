/*
 * When the CVV field gains focus, shows the activity's keyboard with the field's current text;
 * losing focus does nothing here.
 */
package com.fentenix.oneclickpay;

import android.view.View;

 final class CvvFocusListener implements View.OnFocusChangeListener {
	final BaseUnbindCardActivity activity;
	CvvFocusListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}
	
	@Override
	public void onFocusChange(View arg0, boolean focused) {
		if (focused) {
			activity.keyboard.show(activity.cvvInput.getText().toString());
		}
	}

}
