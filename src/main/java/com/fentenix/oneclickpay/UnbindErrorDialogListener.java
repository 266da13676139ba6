/*
 * Handles the button on the unbind-error dialog: it ends the activity's session, reports the
 * payment failure with the stored message, then closes the activity.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class UnbindErrorDialogListener implements
		DialogInterface.OnClickListener {
	final String message;
	final UnbindHandler handler;

	UnbindErrorDialogListener(UnbindHandler handler, String message) {
		this.handler = handler;
		this.message = message;
	}

	public void onClick(DialogInterface dialog, int which) {
		handler.activity.endSession();
		PayUtil.mPayCallBack.payfailed(PayUtil.ONEKEY_PAY_PAY_ERROR,message);
		handler.activity.finish();
	}
}
