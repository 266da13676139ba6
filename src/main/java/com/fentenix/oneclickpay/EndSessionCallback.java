/*
 * Result callback for ending a session; it only logs success or the error message under the
 * BaseEndSessionActivity tag and never touches the held activity.
 */
package com.fentenix.oneclickpay;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.callback.ResultCallback;

final class EndSessionCallback implements ResultCallback {

    EndSessionCallback(BaseEndSessionActivity activity) {
	this.activity = activity;
    }

    final BaseEndSessionActivity activity;

    @Override
    public void onSuccess(Object obj) {
	Logger.info("BaseEndSessionActivity", "endSession success");
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
	Logger.info("BaseEndSessionActivity", "endSession error:" + errorMsg);
    }
}
