/*
 * Cancels the payment from a dialog. It ends the session, finishes the activity, tells the pay
 * callback about the cancel, then notifies that the session ended.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class PaymentCancelListener implements DialogInterface.OnClickListener {
	final BaseEndSessionActivity activity;

	PaymentCancelListener(BaseEndSessionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int paramInt) {
		this.activity.endSession();
		this.activity.finish();
		PayUtil.mPayCallBack.paycancel();
		this.activity.notifySessionEnded();
	}
}
