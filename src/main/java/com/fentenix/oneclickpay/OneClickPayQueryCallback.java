/*
 * Turns pay-query outcomes into what-0 messages on the agent's handler. arg1 is 0 for success, 1
 * for failure and 3 for cancel, and the text goes in obj.
 */
package com.fentenix.oneclickpay;

import android.text.TextUtils;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.payquery.QueryCallback;

final class OneClickPayQueryCallback implements QueryCallback {
	final OneClickPayCallback agent;

	OneClickPayQueryCallback(OneClickPayCallback owner) {
		this.agent = owner;
	}

	public final void onSuccess() {
		Logger.debug("SplashAgent", "开始一键支付，支付查询结果成功");
		this.agent.agent.handler.sendMessage(this.agent.agent.handler
				.obtainMessage(0, 0, 0, ""));
	}

	public final void onFailure(int paramInt, String paramString) {
		Logger.debug("SplashAgent", "开始一键支付，支付查询结果失败:" + paramString);
		String str = paramString;
		// An empty or null failure text is replaced by a fixed network-failure message, so the
		// handler always gets a non-empty text.
		if (TextUtils.isEmpty(paramString))
			str = "网络连接失败，请检查网络！";
		this.agent.agent.handler.sendMessage(this.agent.agent.handler
				.obtainMessage(0, 1, 0, str));
	}

	public final void onCancel() {
		Logger.debug("SplashAgent", "开始一键支付，支付查询结果取消:");
		this.agent.agent.handler.sendMessage(this.agent.agent.handler
				.obtainMessage(0, 3, 0, "取消查询"));
	}
}
