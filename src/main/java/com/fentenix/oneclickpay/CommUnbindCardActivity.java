/*
 * Gives the card form a OneClickPayTask that reports to a CommUnbindHandler on this activity; the
 * form itself comes from BaseUnbindCardActivity.
 */
package com.fentenix.oneclickpay;

/**
 * 新卡支付, call (channel 4): the card fields go to the server, which calls the user to confirm;
 * CallWaitingActivity then waits for the result (CommUnbindHandler).
 */
public class CommUnbindCardActivity extends BaseUnbindCardActivity {

	@Override
	BasePayTask createPayTask() {
		return new OneClickPayTask(this, new CommUnbindHandler(this));
	}
}
