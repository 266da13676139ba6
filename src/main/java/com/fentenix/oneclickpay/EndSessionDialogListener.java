/*
 * Dialog button handler that only ends the activity's session; unlike PaymentCancelListener, it
 * does not finish the activity.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class EndSessionDialogListener implements DialogInterface.OnClickListener {
	final BaseEndSessionActivity activity;

	EndSessionDialogListener(BaseEndSessionActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int i) {
		this.activity.endSession();
	}
}
