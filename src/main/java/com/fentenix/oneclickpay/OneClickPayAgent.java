/*
 * Drives the one-click payment. createSession opens a session, CreateSessionCallback calls
 * fetchOrderInfo, and OrderInfoCallback stores the order and calls startPay, either directly or
 * after a confirm dialog; pay callbacks may then call queryPayResult. Every outcome reaches the UI
 * as a message on the handler passed to the constructor. createSession must run first, because it
 * sets the activity that all later steps use.
 */
package com.fentenix.oneclickpay;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.ParamException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.GetOrderMessageRequest;
import com.fentenix.fastpay.protocol.request.PayMessageRequest;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.task.command.BeginSessionCommand;
import com.fentenix.fastpay.task.command.OrderTask;
import com.fentenix.fastpay.task.command.PayTask;
import com.fentenix.fastpay.task.model.pay.VerifyCardParams;
import com.fentenix.fastpay.task.model.pay.PartnerOrderInfo;
import com.fentenix.fastpay.task.payquery.PayResultQuery;
import com.fentenix.fastpay.task.payquery.QueryCallback;
import com.fentenix.fastpay.task.plugin.yintong.YintongPay;

public final class OneClickPayAgent {
	/**
	 * Set by OrderInfoCallback when order info arrives; null until then.
	 */
	public GetOrderMessageResponse orderInfo;
	Activity activity;
	Handler handler;

	public OneClickPayAgent(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Stores the token as the global order id and always returns true; the real result arrives
	 * asynchronously through CreateSessionCallback.
	 */
	public final boolean createSession(Activity activity, String token) {
		AppConfig.orderId = token;
		this.activity = activity;
		Logger.debug("SplashAgent", "开始建立会话");
		BeginSessionCommand.beginSession(activity,
				"http://pay.example:9988/one_click_pay",
				new CreateSessionCallback(this, token));
		return true;
	}

	void fetchOrderInfo(String token) {
		GetOrderMessageRequest request = new GetOrderMessageRequest(token);
		OrderTask.fetchOrder(this.activity,
				"http://pay.example:9988/one_click_pay", request,
				new OrderInfoCallback(this));
	}

	void queryPayResult(String orderId, QueryCallback callback) {
		new PayResultQuery(this.activity, orderId).queryPayResult(callback);
	}

	/**
	 * Chooses a pay path by payChannelType. Null reports a system error, 2 goes through
	 * YintongPay, and any other value goes through PayTask using the bind id.
	 */
	void startPay(GetOrderMessageResponse response, VerifyCardParams cardAuth) {
		if (response.payChannelType == null) {
			Toast.makeText(this.activity, "系统异常", Toast.LENGTH_SHORT).show();
			this.handler.sendMessage(this.handler.obtainMessage(0, 1, 0, "系统异常"));
			return;
		}
		// Channel 2 parses payParams first; a ParamException ends the flow with an order-error
		// message instead of a pay call.
		if (response.payChannelType.intValue() == 2) {
			Logger.debug("SplashAgent", "进入连连绑卡支付");
			YintongPay yintongPay = new YintongPay();
			try {
				PartnerOrderInfo payParams = PartnerOrderInfo.parse(response.payParams);
				yintongPay.pay(this.activity, response.orderId,
						response.orderTime, response.waresName,
						response.waresInfo, response.amount, cardAuth,
						payParams, new YintongPayCallback(this));
				return;
			} catch (ParamException e) {
				e.printStackTrace();
				this.handler.sendMessage(this.handler.obtainMessage(0, 1, 0, "订单异常,请稍候重试"));
				return;
			}
		}
		Logger.debug("SplashAgent", "进入绑卡支付");
		// A non-empty unknownBankCardCheckList causes the response to be rejected before any pay
		// request is made.
		if ((response.unknownBankCardCheckList != null)
				&& (response.unknownBankCardCheckList.length != 0)) {
			Logger.debug("SplashAgent", "应答信息错误");
			this.handler.sendMessage(this.handler.obtainMessage(0, 1, 0, "应答信息错误"));
			return;
		}
		String bindId = response.bindId;
		String orderId = response.orderId;
		// Unboxing is safe here because null was ruled out above. payType and orderId go to
		// OneClickPayCallback, which uses them to pick the follow-up step.
		int payType = response.payChannelType;
		PayMessageRequest request = new PayMessageRequest();
		request.bindId = bindId;
		Logger.debug("SplashAgent", "开始一键支付");
		PayTask.requestPay(this.activity,
				"http://pay.example:9988/one_click_pay", request,
				new OneClickPayCallback(this, payType, orderId));
	}
}
