/*
 * Resumes polling when the user chooses to continue. It restores the full 12-retry budget and
 * posts message 2 at once instead of after timeoutMs.
 */
package com.fentenix.fastpay.task.payquery;

import android.content.DialogInterface;

/**
 * retry listener
 * 
 * 
 */
final class RetryListener implements DialogInterface.OnClickListener {

	final PollingCallback pollingCallback;

	RetryListener(PollingCallback pollingCallback) {
		this.pollingCallback = pollingCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pollingCallback.owner.retryCount = 12;
		pollingCallback.owner.handler.sendEmptyMessage(2);
	}

}
