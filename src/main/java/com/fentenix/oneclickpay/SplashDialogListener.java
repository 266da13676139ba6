/*
 * Positive-button action for SplashHandler's error alert: it ends the session, finishes the
 * activity, then reports failure with the error code and message the alert was built from, instead
 * of a fixed code.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class SplashDialogListener implements DialogInterface.OnClickListener {
	final int errorCode;
	final String message;
	final SplashHandler handler;

	SplashDialogListener(SplashHandler handler, int errorCode, String message) {
		this.handler = handler;
		this.errorCode = errorCode;
		this.message = message;
	}

	public void onClick(DialogInterface dialog, int which) {
		handler.activity.endSession();
		handler.activity.finish();

		PayUtil.mPayCallBack.payfailed(errorCode, message);
	}
}
