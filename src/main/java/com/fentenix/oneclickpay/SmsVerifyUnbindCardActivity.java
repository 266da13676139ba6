/*
 * Gives the card form a CardBindTask that reports to an UnbindHandler, and keeps the task in
 * cardBindTask.
 */
package com.fentenix.oneclickpay;

/**
 * 新卡支付, server SMS (channels 1, 5, 6): the card fields go to the server; when it asks for an
 * SMS code SmsVerifyActivity takes over, otherwise the result is polled (UnbindHandler).
 */
public class SmsVerifyUnbindCardActivity extends BaseUnbindCardActivity {

	CardBindTask cardBindTask;

	@Override
	BasePayTask createPayTask() {
		cardBindTask = new CardBindTask(this, new UnbindHandler(this));
		return cardBindTask;
	}
}
