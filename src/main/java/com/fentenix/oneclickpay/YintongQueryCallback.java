/*
 * Turns the result query after a Yintong payment into handler messages: arg1 0 for success, and
 * arg1 1 for both a failed and a cancelled query.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.payquery.QueryCallback;

final class YintongQueryCallback implements QueryCallback {
	final YintongPayCallback owner;

	YintongQueryCallback(YintongPayCallback owner) {
		this.owner = owner;
	}

	public final void onSuccess() {
		Logger.debug("SplashAgent", "连连绑卡支付，查询结果成功");
		this.owner.agent.handler.sendMessage(this.owner.agent.handler
				.obtainMessage(0, 0, 0, ""));
	}

	public final void onFailure(int paramInt, String paramString) {
		Logger.debug("SplashAgent", "连连绑卡支付，查询结果失败" + paramString);
		this.owner.agent.handler.sendMessage(this.owner.agent.handler
				.obtainMessage(0, 1, 0, paramString));
	}

	public final void onCancel() {
		Logger.debug("SplashAgent", "连连绑卡支付，查询结果取消");
		// A cancelled query is reported as a failure with a fixed text, not with the cancel code
		// 3.
		this.owner.agent.handler.sendMessage(this.owner.agent.handler
				.obtainMessage(0, 1, 0, "取消查询"));
	}
}
