/*
 * A single callback that receives the result code, the transaction id and a balance.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

/**
 * 支付结果回调: 1001 success, 1002 fail, 1003 cancel, 1004 unknown, 10031 left the WAP page,
 * 10032 order or network failure
 */
public interface PayResultListener {

	void onPayResult(int code, String transId, int balance);
}
