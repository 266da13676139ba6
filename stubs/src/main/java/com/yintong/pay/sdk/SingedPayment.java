/*
 * Stand-in for the yintong (LianLian) pay SDK's signed payment of a new card, which no registry
 * serves. The new card is checked by an SMS code that the stand-in sends (PaymentHandler.sendSms);
 * paying answers "not paid" unless a test's own call says paid (PaymentHandler.setPaid).
 */
package com.yintong.pay.sdk;

import android.content.Context;

import com.yintong.pay.sdk.model.PayOrder;

public class SingedPayment {

	private final PayOrder order;
	private PaymentCallBack callBack;

	public SingedPayment(Context context, PayOrder order) {
		this.order = order;
	}

	public void setCallBack(PaymentCallBack callBack) {
		this.callBack = callBack;
	}

	public void init() {
		PaymentHandler.init(order, callBack, true);
	}
}
