/*
 * Runs PayTask.payV2 on a new worker thread and sends the formatted answer to the handler, unless
 * close interrupted the worker first.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 调起支付宝客户端支付，结果以 what = 2 的消息发给handler，
 * 内容为 resultStatus={..};memo={..};result={..}
 */
public class AlipayQuery {

	private Thread worker;

	public void pay(final String orderInfo, final Handler handler, final Activity activity) {
		worker = new Thread() {
			@Override
			public void run() {
				// 支付宝SDK的支付调用不能在主线程
				Map<String, String> answer = new PayTask(activity).payV2(orderInfo, true);
				String result = "resultStatus={" + answer.get("resultStatus") + "};memo={"
						+ answer.get("memo") + "};result={" + answer.get("result") + "}";
				// close only sets the interrupt flag, and this check runs after payV2 returns, so
				// it is what keeps a closed query's result from being sent.
				if (!isInterrupted()) {
					handler.sendMessage(handler.obtainMessage(2, result));
				}
			}
		};
		worker.start();
	}

	public void close() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}
}
