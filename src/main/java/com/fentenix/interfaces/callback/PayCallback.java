/*
 * The six outcomes a pay channel reports: order placed, order failed, an earlier pending order to
 * query, and the payment's success, failure or cancel.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse.ViewSchema;

/**
 * The result of a channel handler's payment, handed back to its caller.
 */
public interface PayCallback {

	/** 下单成功 */
	void OnorderSuccess();

	/** 下单失败; extra is the LeadRegFlag when the server asks to lead the user to register, else the RetCode. */
	void onOrderFail(String orderId, int retCode, String msg, int extra, ViewSchema viewSchema);

	/** 6110/6111: an earlier order is pending, the caller queries it. */
	void onQueryPrev(String orderId, PayChannel payChannel, int retCode, String msg);

	void onPaySuccess(String orderId, ViewSchema viewSchema);

	void onPayFail(String orderId, int code, String msg, ViewSchema viewSchema);

	/**
	 * A cancel carries only a code: no order id or schema.
	 */
	void onPayCancel(int code);
}
