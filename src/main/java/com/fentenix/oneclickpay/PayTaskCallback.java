/*
 * Handles the pay-check response sent by PayClickListener. Success hands off to the activity's
 * paySuccess. Failure closes progress dialog 1000 and then either just shows a toast or ends the
 * whole payment.
 */
package com.fentenix.oneclickpay;

import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.fastpay.task.callback.ResultCallback;

final class PayTaskCallback implements ResultCallback {
	final PayClickListener owner;

	PayTaskCallback(PayClickListener owner) {
		this.owner = owner;
	}

	public void onFailure(int errorcode, String errmsg) {
		String message = errmsg;
		// A null or empty error text is replaced by a fixed network-failure message for the toast
		// and the pay callback.
		if (TextUtils.isEmpty(errmsg)) {
			message = "网络连接失败，请检查网络！";
		}
		try {
			owner.activity.dismissDialog(1000);
		} catch (Throwable e) {
		}
		// Error 113 leaves the activity open and only shows a toast. Every other code ends the
		// session, reports failure and finishes the activity.
		if (113 == errorcode) {
			Toast.makeText(owner.activity.getApplicationContext(),
					errmsg, Toast.LENGTH_SHORT).show();
			return;
		} else {

			owner.activity.endSession();
			Toast.makeText(owner.activity.getApplicationContext(),
					message, Toast.LENGTH_SHORT).show();

			PayUtil.mPayCallBack.payfailed(
					PayUtil.ONEKEY_PAY_PAY_ERROR, message);

			owner.activity.finish();
		}
	}

	public void onSuccess(Object result) {
		owner.activity.paySuccess();
	}
}
