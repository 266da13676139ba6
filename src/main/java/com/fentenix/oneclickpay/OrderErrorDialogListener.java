/*
 * Button listener for the order-query error dialog of CallWaitingHandler. It ends the session and
 * finishes the screen before reporting an order error with the dialog's message to
 * PayUtil.mPayCallBack.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

 final class OrderErrorDialogListener implements DialogInterface.OnClickListener {
	final CallWaitingHandler handler;
	final String message;
	 OrderErrorDialogListener(CallWaitingHandler callWaitingHandler, String message) {
		this.handler = callWaitingHandler;
		this.message = message;
	}

	 @Override
	public void onClick(DialogInterface dialog, int which) {
		 handler.activity.endSession();
		 handler.activity.finish();
		 PayUtil.mPayCallBack.payfailed(
				PayUtil.ONEKEY_PAY_ORDER_ERROR,
				this.message);
	}

}
