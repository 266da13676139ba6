/*
 * Reads the payData extra set by PayUtil.pay, builds the handler and the agent, then starts the
 * flow by sending a message to its own handler.
 */
package com.fentenix.oneclickpay;

import android.os.Bundle;

/**
 * 一键支付启动页: begins the session, fetches the order and, with a bound card, pays; without one
 * it opens InputCardActivity (SplashHandler).
 */
public class SplashActivity extends BaseEndSessionActivity {

	String payData;
	OneClickPayAgent payTask;
	SplashHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payData = getIntent().getStringExtra("payData");
		handler = new SplashHandler(this);
		payTask = new OneClickPayAgent(handler);
		// sendMessage queues the what-0, arg1-2 message, so the work starts after onCreate
		// returns.
		handler.sendMessage(handler.obtainMessage(0, 2, 0));
	}
}
