/*
 * Handles OK on the pay error dialog built by PayHandler. It reports an order error with the
 * dialog's message to PayUtil's callback, stops the activity timer and finishes the activity.
 */
package com.fentenix.oneclickpay;

import android.content.DialogInterface;

final class PayErrorClickListener implements DialogInterface.OnClickListener{
	final String message;
	final PayHandler handler;
	PayErrorClickListener(PayHandler payHandler,	String msg) {
		this.handler = payHandler;
		this.message = msg;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PayUtil.mPayCallBack.payfailed(
				PayUtil.ONEKEY_PAY_ORDER_ERROR,this.message);
		//取消计时器
		handler.activity.cancelTimer();
		//退出
		handler.activity.finish();
	}
}
