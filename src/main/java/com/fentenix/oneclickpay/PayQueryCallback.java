/*
 * Forwards the pay-result query outcome to the SMS verify activity's handler as what 2. arg1 0
 * means paid, -1 means failed with the error text in obj, and 99 means the query was cancelled,
 * with a fixed cancel text in obj.
 */
package com.fentenix.oneclickpay;

import android.os.Message;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.payquery.QueryCallback;

final class PayQueryCallback implements QueryCallback {
	final SmsVerifyActivity activity;

	PayQueryCallback(SmsVerifyActivity activity) {
		this.activity = activity;
	}

	public void onSuccess() {
		Message msg = activity.handler.obtainMessage(2, 0, 0);
		activity.handler.sendMessage(msg);
	}

	public void onFailure(int errorcode, String errmsg) {
		// The error code is only logged; the Message carries just the text.
		Logger.debug(SmsVerifyActivity.TAG, "queryPayResult errCode:" + errorcode
				+ " errMsg:" + errmsg);
		Message msg = activity.handler.obtainMessage(2, -1, 0, errmsg);
		activity.handler.sendMessage(msg);
	}

	public void onCancel() {
		Message msg = activity.handler.obtainMessage(
				2,
				99,
				0,
				"取消查询请求");
		activity.handler.sendMessage(msg);
	}
}
