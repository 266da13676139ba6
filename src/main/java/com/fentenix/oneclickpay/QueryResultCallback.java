/*
 * Turns the payment-result query outcome into message 3 on the agent's handler. arg1 is 0 on
 * success, -1 on failure and 1 on cancel, and the last two carry a text in obj.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.payquery.QueryCallback;

final class QueryResultCallback implements QueryCallback {
    QueryResultCallback(UnbindCardAgent agent) {
	this.agent = agent;
    }

    final UnbindCardAgent agent;

    @Override
    public void onSuccess() {
	Logger.debug("LLUnbindCardAgent", "连连未绑卡支付，查询支付结果成功");
	agent.handler.sendMessage(agent.handler.obtainMessage(
		3, 0,
		0));
    }

    @Override
    public void onFailure(int code, String msg) {
	Logger.debug("LLUnbindCardAgent", "连连未绑卡支付，查询支付结果失败:" + msg);
	agent.handler.sendMessage(agent.handler.obtainMessage(
		3,
		-1, 0, msg));
    }

    @Override
    public void onCancel() {
	Logger.debug("LLUnbindCardAgent", "连连未绑卡支付，查询支付结果取消:");
	agent.handler.sendMessage(agent.handler.obtainMessage(
		3,
		1, 0, "取消查询请求"));
    }
}
