/*
 * Ends a polling run with success, a failure code and message, or cancellation.
 */
package com.fentenix.fastpay.task.payquery;

/**
 * 轮询支付结果的回调
 */
public interface QueryCallback {

	void onSuccess();

	void onFailure(int code, String msg);

	void onCancel();
}
