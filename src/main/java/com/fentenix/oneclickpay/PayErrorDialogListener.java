/*
 * Positive-button action for VerifyHandler's pay-error alert: it ends the session, reports a pay
 * error with the alert's message to PayUtil's callback, and then finishes the activity.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class PayErrorDialogListener implements DialogInterface.OnClickListener {
	final String message;
	final VerifyHandler handler;

	PayErrorDialogListener(VerifyHandler handler, String message) {
		this.handler = handler;
		this.message = message;
	}

	public void onClick(DialogInterface dialog, int which) {
		handler.activity.endSession();
		PayUtil.mPayCallBack.payfailed(PayUtil.ONEKEY_PAY_PAY_ERROR,message);
		handler.activity.finish();
	}
}
