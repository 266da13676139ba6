/*
 * Stand-in for the UnionPay SDK's pay screen, not the real SDK: it shows nothing and finishes at
 * once with the extra "pay_result" = "cancel", or "success" when a test's own call (payNext) says
 * the next payment is made.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static boolean paid;

	/** A test's own call: the next payment is made. */
	public static synchronized void payNext() {
		paid = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = "cancel";
		synchronized (PayActivity.class) {
			if (paid && getIntent().getStringExtra("tn") != null) {
				result = "success";
			}
			paid = false;
		}
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
