/*
 * Handles the button on the unbind-failure dialog: it reports the payment failure with the stored
 * message first, then ends the activity's session and closes the activity.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class UnbindFailDialogListener implements
		DialogInterface.OnClickListener {
	final String message;
	final UnbindHandler handler;

	UnbindFailDialogListener(UnbindHandler handler, String message) {
		this.handler = handler;
		this.message = message;
	}

	public void onClick(DialogInterface dialog, int which) {
		PayUtil.mPayCallBack.payfailed(PayUtil.ONEKEY_PAY_PAY_ERROR,message);
		handler.activity.endSession();
		handler.activity.finish();
	}
}
