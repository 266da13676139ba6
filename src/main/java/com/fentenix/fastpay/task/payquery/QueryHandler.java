/*
 * Runs on the main looper. Message what 2 makes the owner resend its stored request with its
 * stored callback; other values are ignored.
 */
package com.fentenix.fastpay.task.payquery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 延时后再次发送支付结果查询
 */
final class QueryHandler extends Handler {

	final PayResultQuery owner;

	QueryHandler(PayResultQuery owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			owner.sendRequest(owner.request, owner.callback);
		}
	}
}
