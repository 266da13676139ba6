/*
 * Holds the one PayCallback that GamePayHandler sets, plus a main-looper Handler that the card
 * screen posts its OrderMsgResponse to. handleMessage maps RetCode to success, cancel or failure
 * on the main thread.
 */
package com.fentenix.pay.channel.gamepay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;

/**
 * 点卡支付的结果: the card screen sends its OrderMsgResponse here; RetCode 0 is paid, -101 the
 * user left, anything else a failed card payment. It reaches the PayCallback of GamePayHandler.
 */
public final class GamePayApplication {

	private static final GamePayApplication instance = new GamePayApplication();

	private PayCallback callback;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The message's what is never looked at, so every message's obj must be an
			// OrderMsgResponse.
			OrderMsgResponse resp = (OrderMsgResponse) msg.obj;
			// If no callback has been set yet, the result is dropped.
			if (callback == null) {
				return;
			}
			if (resp.getRetCode() == 0) {
				callback.onPaySuccess(resp.getOrderID(), resp.getView_Schema());
			} else if (resp.getRetCode() == -101) {
				callback.onPayCancel(-101);
			} else {
				callback.onPayFail(resp.getOrderID(), resp.getRetCode(), resp.getErrorMsg(), resp.getView_Schema());
			}
		}
	};

	public static GamePayApplication getInstance() {
		return instance;
	}

	void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	public Handler getHandler() {
		return handler;
	}
}
