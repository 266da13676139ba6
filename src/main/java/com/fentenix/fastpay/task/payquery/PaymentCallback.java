/*
 * Single callback carrying one payment-result query's code and message.
 */
package com.fentenix.fastpay.task.payquery;

/**
 * 单次查询支付结果的回调：code 0 为支付成功
 */
public interface PaymentCallback {

	void onResult(int code, String msg);
}
