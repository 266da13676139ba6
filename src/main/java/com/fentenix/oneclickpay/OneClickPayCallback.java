/*
 * Handles the answer to the one-click pay request. The pay type given at construction decides
 * whether the handler is told directly or a pay-result query starts for the order id.
 */
package com.fentenix.oneclickpay;

import android.os.Message;
import android.text.TextUtils;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.PayMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;

final class OneClickPayCallback implements ResultCallback {
	final int payType;
	final String orderId;
	final OneClickPayAgent agent;

	OneClickPayCallback(OneClickPayAgent agent, int payType,
			String orderId) {
		this.agent = agent;
		this.payType = payType;
		this.orderId = orderId;
	}

	public final void onFailure(int paramInt, String paramString) {
		Logger.debug("SplashAgent", "开始一键支付，支付失败:" + paramString);
		String str = paramString;
		if (TextUtils.isEmpty(paramString))
			str = "网络连接失败，请检查网络！";
		this.agent.handler.sendMessage(this.agent.handler.obtainMessage(0, 1,
				0, str));
	}

	public final void onSuccess(Object object) {
		PayMessageResponse payMessageResponse = (PayMessageResponse) object;
		// Type 4 reports at once with what 2, arg1 2 and an Integer 0, and no query is made.
		if (this.payType == 4) {
			this.agent.handler.sendMessage(this.agent.handler.obtainMessage(2,
					2, 0, Integer.valueOf(0)));
			return;
		}
		// Type 5 sends what 3 with the response only when needCodeVerify is set; otherwise it
		// falls through to the result query.
		if ((this.payType == 5) && (payMessageResponse.needCodeVerify)) {
			Message localMessage = this.agent.handler.obtainMessage();
			localMessage.what = 3;
			localMessage.obj = payMessageResponse;
			this.agent.handler.sendMessage(localMessage);
			return;
		}
		// Type 6 always hands the response to the handler as what 4.
		if (this.payType == 6) {
			Message localMessage = this.agent.handler.obtainMessage();
			localMessage.what = 4;
			localMessage.obj = payMessageResponse;
			this.agent.handler.sendMessage(localMessage);
			return;
		}
		// Other types, for example 3, query the order's result with OneClickPayQueryCallback.
		this.agent.queryPayResult(this.orderId, new OneClickPayQueryCallback(this));
	}
}
