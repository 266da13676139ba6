/*
 * Click listener that starts the pay query of the call-waiting screen, whose messages arrive with
 * what 0.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class QueryPaymentListener implements View.OnClickListener {
	final CallWaitingActivity activity;
	QueryPaymentListener(CallWaitingActivity callWaitingActivity) {
	this.activity = callWaitingActivity;
	}

	@Override
	public void onClick(View v) {
		activity.queryManager.startQuery(activity);
	}

}
