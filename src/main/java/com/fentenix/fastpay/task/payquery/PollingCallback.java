/*
 * Decides after each poll whether PayResultQuery keeps polling. Status D schedules another poll
 * while retries remain; once they run out, it asks the user. F, O, any other status and a query
 * failure all end the loop.
 */
package com.fentenix.fastpay.task.payquery;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.QueryPayResultMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;

/**
 * 支付结果回调处理类
 */
final class PollingCallback implements ResultCallback {

	final PayResultQuery owner;

	PollingCallback(PayResultQuery owner) {
		this.owner = owner;
	}

	@Override
	public final void onFailure(int retCode, String errorMsg) {
		// Every ending removes the pending message 2 and sets finished before notifying the
		// listener. No queued poll then remains, and sendRequest refuses any new query.
		owner.handler.removeMessages(2);
		owner.finished = true;
		owner.listener.onFailure(retCode, errorMsg);
	}

	@Override
	public final void onSuccess(Object result) {
		QueryPayResultMessageResponse response = (QueryPayResultMessageResponse) result;
		// Wait
		if ("D".equals(response.status)) {
			if (owner.retryCount > 0) {
				owner.retryCount--;
				Logger.debug("QueryPayResult", "requestCount ======= " + owner.retryCount);
				// Example: retryCount starts at 12, so twelve D replies each schedule a poll 5000
				// ms later. The thirteenth D finds 0 and shows the dialog.
				owner.handler.sendEmptyMessageDelayed(2, owner.timeoutMs);
				return;
			}
			// At this point nothing is queued. The loop resumes only through RetryListener or ends
			// through RetryCancelListener.
			new AlertDialog.Builder(owner.context).setCancelable(false)
					.setMessage("是否继续查询支付结果?")
					.setNegativeButton("确定", new RetryListener(this))
					.setNeutralButton("取消", new RetryCancelListener(this))
					.show();
			return;
		}
		// Failed
		if ("F".equals(response.status)) {
			owner.handler.removeMessages(2);
			owner.finished = true;
			String msg = response.errorMsg;
			if (TextUtils.isEmpty(msg)) {
				msg = "订单支付失败";
			}
			owner.listener.onFailure(-1, msg);
			return;
		}
		
		// Success
		if ("O".equals(response.status)) {
			owner.handler.removeMessages(2);
			owner.finished = true;
			owner.listener.onSuccess();
			return;
		}
		// A status that is not recognized still ends the loop, with -1, so the listener is not
		// left waiting.
		owner.handler.removeMessages(2);
		owner.finished = true;
		owner.listener.onFailure(-1, "支付失败，状态未实现");
		return;
	}
}
