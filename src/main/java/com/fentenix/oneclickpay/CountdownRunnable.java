/*
 * Background loop for the resend countdown: while the activity's countingDown flag stays set, it
 * lowers countdown by one and posts message 0 about once a second.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.log.Logger;

final class CountdownRunnable implements Runnable {
	final SmsVerifyActivity activity;

	CountdownRunnable(SmsVerifyActivity activity) {
		this.activity = activity;
	}

	public void run() {
		while (activity.countingDown) {
			activity.countdown--;
			activity.handler.sendEmptyMessage(0);
			try {
				// An interrupt is only printed; the loop ends only when countingDown is cleared.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.debug(SmsVerifyActivity.TAG, "thread stoped...");
	}
}
