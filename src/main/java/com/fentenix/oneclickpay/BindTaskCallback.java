/*
 * Relays the payment-result query started by CardBindTask.queryPayResult to the owner's handler as
 * what 3. arg1 is 0 for success, -1 for a failure with its message, and 99 for a cancelled query.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.task.payquery.QueryCallback;

final class BindTaskCallback implements QueryCallback {
	final CardBindTask owner;

	BindTaskCallback(CardBindTask owner) {
		this.owner = owner;
	}

	public void onSuccess() {
		owner.handler
				.sendMessage(owner.handler.obtainMessage(3, 0, 0));
	}

	public void onFailure(int errorcode, String errmsg) {
		owner.handler.sendMessage(owner.handler
				.obtainMessage(3, -1, 0, errmsg));
	}

	public void onCancel() {
		owner.handler.sendMessage(owner.handler
				.obtainMessage(3, 99, 0, "取消查询请求"));
	}
}
