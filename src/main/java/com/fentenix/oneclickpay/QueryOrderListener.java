/*
 * Click listener that starts the order-result query of the call-waiting screen, whose messages
 * arrive with what 1.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class QueryOrderListener implements View.OnClickListener {
	final CallWaitingActivity activity;
	QueryOrderListener(CallWaitingActivity callWaitingActivity) {
		this.activity = callWaitingActivity;
	}

	@Override
	public void onClick(View v) {
		 activity.queryManager.startOrderQuery(activity);
	}

}
