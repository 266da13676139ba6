/*
 * Handles the cancel button of the payment confirmation dialog by posting a cancellation message
 * (what 0, arg1 3) to the agent's handler.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final OrderInfoCallback owner;

	CancelDialogListener(OrderInfoCallback owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int paramInt) {
		this.owner.agent.handler.sendMessage(this.owner.agent.handler
				.obtainMessage(0, 3, 0, "已经取消"));
	}
}
