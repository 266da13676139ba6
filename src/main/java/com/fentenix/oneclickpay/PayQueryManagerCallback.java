/*
 * Forwards each payment result to the PayQueryManager's handler as a what-0 message, with the
 * result code in arg1 and the message in obj.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.task.payquery.PaymentCallback;

final class PayQueryManagerCallback implements PaymentCallback {
	final PayQueryManager holder;
	PayQueryManagerCallback(PayQueryManager payQueryManager) {
		this.holder = payQueryManager;
	}
	
	public final void onResult(int code, String message) {
		holder.handler.sendMessage(holder.handler.obtainMessage(0, code, 0, message));
	}

}
