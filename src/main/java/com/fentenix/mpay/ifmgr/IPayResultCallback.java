package com.fentenix.mpay.ifmgr;

/**
 * 支付结果回调: the host app's callback of SDKApi.startPay
 */
public interface IPayResultCallback {

	/**
	 * @param resultCode SDKApi.PAY_SUCCESS 1001, PAY_FAIL 1002, PAY_CANCEL 1003 or PAY_HANDLING 1004
	 * @param orderResult "exOrderNo&resultCode" encrypted with the app's keys, or "" when the
	 *            cashier got no keys
	 * @param sign AppId&WaresId&exOrderNo
	 */
	void onPayResult(int resultCode, String orderResult, String sign);
}
