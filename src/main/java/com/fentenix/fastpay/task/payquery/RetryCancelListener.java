/*
 * Ends the polling loop when the user declines to keep waiting. It clears any pending message 2,
 * marks the query finished and reports onCancel to the listener.
 */
package com.fentenix.fastpay.task.payquery;

import android.content.DialogInterface;

/**
 * cancel listener
 */
final class RetryCancelListener implements DialogInterface.OnClickListener {

	final PollingCallback pollingCallback;

	RetryCancelListener(PollingCallback pollingCallback) {
		this.pollingCallback = pollingCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		pollingCallback.owner.handler.removeMessages(2);
		pollingCallback.owner.finished = true;
		pollingCallback.owner.listener.onCancel();
	}
}
