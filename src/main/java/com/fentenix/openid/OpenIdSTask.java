/*
 * Builds an AccountRequest for the given action and fills in the current user id from
 * IpayAccountApi. It submits the request through PaymentManager under service "openid/<action>",
 * with an empty AccountResponse for the reply to fill. endSession is one such send, and its
 * callback ignores the reply.
 */
package com.fentenix.openid;

import android.app.Activity;
import android.content.Context;

import com.fentenix.openid.http.AccountRequest;
import com.fentenix.openid.http.AccountResponse;
import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;

/**
 * Sends the account requests (login, register, end of session) to the account server, service
 * "openid/&lt;action&gt;" of the gateway, in the gateway's envelope.
 */
public final class OpenIdSTask {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final OpenIdSTask instance = new OpenIdSTask();

	private OpenIdSTask() {
	}

	public static OpenIdSTask getInstance() {
		return instance;
	}

	/** The reply reaches the callback as an AccountResponse (user id, name, balance). */
	void send(Context context, String action, String name, String dc, PayCallback callback) {
		AccountRequest request = new AccountRequest();
		request.userName = name;
		request.userDc = dc;
		// Read at send time, so a login, register or end of session carries whichever user is
		// current when the call is made.
		request.userId = IpayAccountApi.getInstance().mUserID;
		PaymentManager.getInstance().submitAccount(context, "openid/" + action, request,
				new AccountResponse(), callback);
	}

	/** Tells the server that the cashier's session is over; nothing waits for the reply. */
	public void endSession(Activity activity) {
		send(activity, "endsession", null, null, new PayCallback() {
			@Override
			public void onPayFinished(BaseResponse rsp) {
			}
		});
	}
}
