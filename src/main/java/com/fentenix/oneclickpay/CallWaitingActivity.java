/*
 * Wires the call-wait screen: a CallWaitingHandler receives the results, a PayQueryManager is
 * given that handler and the order id, and each of the two buttons gets a listener that takes this
 * activity. The order id comes from the "order" extra and falls back to AppConfig.orderId.
 */
package com.fentenix.oneclickpay;

import android.os.Bundle;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.pay.mobile.iapppaysecservice.R;

/**
 * 等待语音确认: "check status" shows the order's status; "paid" polls the result and ends the flow
 * (CallWaitingHandler). Without an "order" extra (bound card) it checks the order being paid.
 */
public class CallWaitingActivity extends BaseEndSessionActivity {

	CallWaitingHandler handler;
	PayQueryManager queryManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocp_call_waiting);
		handler = new CallWaitingHandler(this);
		queryManager = new PayQueryManager(this, handler);
		// getStringExtra returns null when the extra is absent, and that null selects the fallback
		// below.
		queryManager.orderId = getIntent().getStringExtra("order");
		if (queryManager.orderId == null) {
			queryManager.orderId = AppConfig.orderId;
		}
		findViewById(R.id.ocp_query_status).setOnClickListener(new QueryPaymentListener(this));
		findViewById(R.id.ocp_paid).setOnClickListener(new QueryOrderListener(this));
	}
}
