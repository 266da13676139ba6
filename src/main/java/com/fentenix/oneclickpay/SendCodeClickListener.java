/*
 * Sends an SMS code to whatever is in the phone field, with no number check and no statistics
 * event.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class SendCodeClickListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;

	SendCodeClickListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.payTask.sendSmsCode(this.activity.phoneInput.getText()
				.toString());
	}
}
