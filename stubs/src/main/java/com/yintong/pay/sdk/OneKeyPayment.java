/*
 * Stand-in for the yintong (LianLian) pay SDK's bound-card payment, which no registry serves. The
 * card is bound to an agreement, so the stand-in asks for no SMS code; paying answers "not paid"
 * unless a test's own call says paid (PaymentHandler.setPaid).
 */
package com.yintong.pay.sdk;

import android.app.Activity;

import com.yintong.pay.sdk.model.PayOrder;

public class OneKeyPayment {

	private final PayOrder order;
	private PaymentCallBack callBack;

	public OneKeyPayment(Activity activity, PayOrder order) {
		this.order = order;
	}

	public void setCallBack(PaymentCallBack callBack) {
		this.callBack = callBack;
	}

	public void init() {
		PaymentHandler.init(order, callBack, false);
	}
}
