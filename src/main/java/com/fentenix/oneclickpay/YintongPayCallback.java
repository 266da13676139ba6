/*
 * Receives the Yintong payment outcome. A result triggers a pay-result query for the returned
 * order id, while failure, error and cancel post messages to the agent's handler.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.plugin.yintong.YintongResultListener;

final class YintongPayCallback implements YintongResultListener {
	final OneClickPayAgent agent;

	YintongPayCallback(OneClickPayAgent agent) {
		this.agent = agent;
	}

	public final void onResult(String orderId) {
		this.agent.queryPayResult(orderId, new YintongQueryCallback(this));
	}

	public final void onFailure(String paramString) {
		Logger.debug("SplashAgent", "连连绑卡支付，支付结果失败" + paramString);
		// Failure and error are reported the same way, with arg1 1 and the given text.
		this.agent.handler.sendMessage(this.agent.handler.obtainMessage(0, 1,
				0, paramString));
	}

	public final void onError(String paramString) {
		Logger.debug("SplashAgent", "连连绑卡支付，支付结果错误" + paramString);
		this.agent.handler.sendMessage(this.agent.handler.obtainMessage(0, 1,
				0, paramString));
	}

	public final void onCancel() {
		Logger.debug("SplashAgent", "用户取消支付");
		// arg1 3 marks a cancellation, the same code CancelDialogListener sends, here with empty
		// text.
		this.agent.handler.sendMessage(this.agent.handler.obtainMessage(0, 3,
				0, ""));
	}
}
