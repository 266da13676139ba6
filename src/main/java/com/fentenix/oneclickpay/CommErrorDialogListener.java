/*
 * Button listener for the error dialog raised by CommUnbindHandler. It ends the session, reports a
 * pay error with the dialog's message, and only then finishes the activity. The dialog is
 * non-cancelable, so this button is the only way out.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

 final class CommErrorDialogListener implements DialogInterface.OnClickListener {
	final CommUnbindHandler handler;
	final String message;
	 CommErrorDialogListener(CommUnbindHandler commUnbindHandler, String message) {
		this.handler = commUnbindHandler;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		 handler.activity.endSession();
		 PayUtil.mPayCallBack.payfailed(
				PayUtil.ONEKEY_PAY_PAY_ERROR,
				this.message);
		 handler.activity.finish();
	}

}
