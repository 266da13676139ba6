/*
 * Turns the outcome of the one-click pay request into handler messages with what 0: arg1 0 on
 * success, and arg1 1 with the error code in arg2 on failure.
 */
package com.fentenix.oneclickpay;

import android.text.TextUtils;

import com.fentenix.fastpay.task.callback.ResultCallback;

final  class PayRequestCallback implements ResultCallback {
	
	final OneClickPayTask task;
	PayRequestCallback(OneClickPayTask oneClickPayTask) {
		this.task = oneClickPayTask;
	}

	@Override
	public void onFailure(int errCode, String errMessage) {
		String message = errMessage;
		// An empty failure text is replaced by a fixed network error message, so the handler
		// always gets text to show.
		if (TextUtils.isEmpty(errMessage)) {
			message = "网络连接失败，请检查网络！";
		}
		task.handler.sendMessage(task.handler.obtainMessage(0, 1, errCode, message));
	}

	@Override
	public void onSuccess(Object result) {
		task.handler.sendMessage(task.handler.obtainMessage(0, 0, 0));
	}

}
