/*
 * Outcome of a Yintong payment: paid order id, failure or error message, or cancellation.
 */
package com.fentenix.fastpay.task.plugin.yintong;

/**
 * 连连支付结果回调: onResult gets the paid order number.
 */
public interface YintongResultListener {

	void onResult(String orderId);

	void onFailure(String msg);

	void onError(String msg);

	void onCancel();
}
