/*
 * Confirm button of the payment confirmation dialog. It holds the order response and the parsed
 * card check params captured when the dialog was built, and hands them to the agent to start
 * payment.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.task.model.pay.VerifyCardParams;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final GetOrderMessageResponse orderInfo;
	final VerifyCardParams authInfo;
	final OrderInfoCallback owner;

	ConfirmDialogListener(OrderInfoCallback owner, GetOrderMessageResponse orderInfo, VerifyCardParams authInfo) {
		this.owner = owner;
		this.orderInfo = orderInfo;
		this.authInfo = authInfo;
	}

	public final void onClick(DialogInterface dialog, int paramInt) {
		owner.agent.startPay(orderInfo, authInfo);
	}
}
