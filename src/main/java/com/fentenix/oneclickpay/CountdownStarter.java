/*
 * Runnable that calls startCounting on the given SmsVerifyActivity when run.
 */
package com.fentenix.oneclickpay;

final class CountdownStarter implements Runnable {
	final SmsVerifyActivity activity;

	CountdownStarter(SmsVerifyActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.startCounting();
	}
}
