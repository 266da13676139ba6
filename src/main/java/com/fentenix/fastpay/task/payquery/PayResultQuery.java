/*
 * Holds the state for querying one order's payment result. pay() runs the query once;
 * queryPayResult() runs it as a polling loop. PollingCallback drives the loop by reading and
 * updating retryCount, finished and handler here, and the dialog listeners reset or stop it.
 * sendRequest is the single gate that blocks new queries once finished is set.
 */
package com.fentenix.fastpay.task.payquery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.QueryPayResultMessageRequest;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.fastpay.task.command.QueryPayResultCommand;

/**
 * 查询支付结果，客户端业务管理类
 */
public final class PayResultQuery {

	Context context;
	QueryPayResultMessageRequest request;
	QueryCallback listener;
	ResultCallback callback;
	/**
	 * PollingCallback and RetryListener post message 2 to this handler, and every path that ends
	 * the loop removes it.
	 */
	Handler handler = new QueryHandler(this);

	/** query pay status count*/
	volatile int retryCount;
	/** query pay status timeout*/
	int timeoutMs;
	/** query pay status is finished or not */
	boolean finished = false;
	
	/**
	 * 查询支付结果
	 * 
	 * @param activity
	 * @param orderId
	 */
	public PayResultQuery(Activity activity, String orderId) {

		this.context = activity;
		this.request = new QueryPayResultMessageRequest(orderId);
		// With 12 retries spaced 5000 ms apart, polling waits at least about 60 seconds on a
		// pending status before asking the user whether to continue.
		this.timeoutMs = 5000;
		this.retryCount = 12;
	}

	/**
	 * @param callback
	 *            the listener to notify
	 */
	public final void queryPayResult(QueryCallback callback) {
		Logger.debug("QueryPayResult", "start query payResult");
		this.listener = callback;
		this.callback = new PollingCallback(this);
		// Call this once per instance. finished is never reset, so once the loop has ended
		// sendRequest sends nothing.
		sendRequest(request,this.callback);
	}

	/**
	 * send request
	 */
	final void sendRequest(QueryPayResultMessageRequest request, ResultCallback callback) {
		if (!this.finished) {
			QueryPayResultCommand.query(context, "http://payment.example:9988/one_click_pay", request,callback);
		}
	}
	
	/**
	 * 根据返回的订单状态，调用支付回调接口通知调用厂商支付结果
	 * 
	 * @param callback
	 */
	public final void pay(PaymentCallback callback) {
		// pay() ignores the finished flag and the retry counter and issues exactly one query.
		QueryPayResultCommand.query(context, "http://payment.example:9988/one_click_pay", request, new OrderStatusCallback(this,callback));
	}

}
