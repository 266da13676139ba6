/*
 * Dialog button handler for a failed payment: ends the handler's session, finishes its activity,
 * then reports ONEKEY_PAY_ORDER_ERROR with the stored message to PayUtil's callback.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class PayFailDialogListener implements DialogInterface.OnClickListener  {

    PayFailDialogListener(PayHandler handler, String message) {
	owner = handler;
	errorMessage = message;
    }

    final PayHandler owner;
    final String errorMessage;

    @Override
    public void onClick(DialogInterface dialog, int which) {
	owner.activity.endSession();
	owner.activity.finish();
	PayUtil.mPayCallBack.payfailed(PayUtil.ONEKEY_PAY_ORDER_ERROR,
		errorMessage);
    }
}
