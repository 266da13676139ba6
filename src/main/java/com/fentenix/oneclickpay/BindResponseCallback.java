/*
 * Turns the result of CardBindTask's bind request into messages on the owner's handler. A failure
 * is sent as what 2 with arg1 -1 and the error code in arg2. A success that needs no SMS check is
 * sent as what 2 with arg1 0. A success that needs a code is sent as what 4 carrying the response.
 */
package com.fentenix.oneclickpay;

import android.os.Message;

import com.fentenix.fastpay.response.PayMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;

final class BindResponseCallback implements ResultCallback {
	final CardBindTask owner;

	BindResponseCallback(CardBindTask owner) {
		this.owner = owner;
	}

	/**
	 * obj carries the error text, so a receiver reads both the code and the message from one
	 * Message.
	 */
	public void onFailure(int errorcode, String errmsg) {
		owner.handler
				.sendMessage(owner.handler
						.obtainMessage(
								2,
								-1,
								errorcode,
								errmsg));
	}

	public void onSuccess(Object result) {
		
		PayMessageResponse respMessage = (PayMessageResponse) result;
		if (!respMessage.needCodeVerify) {
			owner.handler.sendMessage(owner.handler
					.obtainMessage(2, 0, 0));

		} else {
			Message msg = owner.handler.obtainMessage();
			msg.what = 4;
			msg.obj = respMessage;
			owner.handler.sendMessage(msg);
		}
	}
}
