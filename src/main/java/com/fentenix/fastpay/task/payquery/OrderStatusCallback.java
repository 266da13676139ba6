/*
 * Maps one pay-result query onto PaymentCallback codes: 0 means paid, 98 still processing, -1
 * failed or abnormal, and -2 a failed query.
 */
package com.fentenix.fastpay.task.payquery;

import android.text.TextUtils;

import com.fentenix.fastpay.response.QueryPayResultMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;

/**
 * 查询支付结果回调
 * 
 */
final class OrderStatusCallback implements ResultCallback {

	final PayResultQuery owner;
	final PaymentCallback listener;
	
	OrderStatusCallback(PayResultQuery owner, PaymentCallback listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onFailure(int retCode, String errorMsg) {
		String msg = errorMsg;
		if (TextUtils.isEmpty(errorMsg)) {
			msg = "网络连接失败，请检查网络！";
		}
		// Every query failure becomes -2. The original code is dropped, and only the message, or a
		// network-failure default, is kept.
		listener.onResult(-2, msg);
	}

	@Override
	public void onSuccess(Object result) {
		
		QueryPayResultMessageResponse response = (QueryPayResultMessageResponse)result;
		if ("W".equals(response.status)) {
			listener.onResult(-1, "订单状态异常");
			return;
		}
		
		if ("D".equals(response.status)) {
			listener.onResult(98, "订单正在处理中");
			return;
		}
		
		if ("F".equals(response.status)) {
			String msg = response.errorMsg;
			if (TextUtils.isEmpty(msg)) {
				msg = "订单支付失败";
			}
			listener.onResult(-1, msg);
			return;
		}

		// A status other than W, D, F or O returns without notifying the listener.
		if ("O".equals(response.status)) {
			listener.onResult(0, "订单支付成功");
			return;
		}
	}
}
