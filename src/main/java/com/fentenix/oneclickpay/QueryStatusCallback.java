/*
 * Forwards the result of startOrderQuery to the handler as what 1 messages.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.task.payquery.QueryCallback;

 final class QueryStatusCallback implements QueryCallback {
	final PayQueryManager holder;
	QueryStatusCallback(PayQueryManager payQueryManager) {
		this.holder = payQueryManager;
	}
	@Override
	public void onSuccess() {
		holder.handler.sendMessage(holder.handler.obtainMessage(1,0,0));
	}

	@Override
	public void onFailure(int errorCode, String msg) {
		holder.handler.sendMessage(holder.handler.obtainMessage(1, -1, 0, msg));
	}

	@Override
	public void onCancel() {
		// Cancellation uses arg1 -2 with a fixed text, which CallWaitingHandler handles the same
		// way as any other failure.
		holder.handler.sendMessage(holder.handler.obtainMessage(1, -2, 0, "取消查询请求"));
	}

}
