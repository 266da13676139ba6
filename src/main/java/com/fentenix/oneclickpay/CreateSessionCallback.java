/*
 * Receives the outcome of opening a payment session. Success moves on to fetching order info with
 * the same string, and failure posts an error (what 0, arg1 1) to the agent's handler.
 */
package com.fentenix.oneclickpay;

import android.text.TextUtils;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.callback.ResultCallback;

final class CreateSessionCallback implements ResultCallback {
	final String sessionData;
	final OneClickPayAgent agent;

	CreateSessionCallback(OneClickPayAgent agent, String paramString) {
		this.agent = agent;
		this.sessionData = paramString;
	}

	public final void onFailure(int paramInt, String paramString) {
		Logger.debug("SplashAgent", "建立会话失败:" + paramString);
		String str = paramString;
		// A null or empty failure text is replaced with a fixed network-error message, so the
		// handler always gets text to show.
		if (TextUtils.isEmpty(paramString))
			str = "网络连接失败，请检查网络！";
		this.agent.handler.sendMessage(this.agent.handler.obtainMessage(0, 1,
				0, str));
	}

	public final void onSuccess(Object paramObject) {
		Logger.debug("SplashAgent", "建立会话成功,开始获取订单信息");
		this.agent.fetchOrderInfo(this.sessionData);
	}
}
