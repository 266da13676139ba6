/*
 * Fills the user id, name and balance from the reply body. Absent keys leave 0, null and 0.
 */
package com.fentenix.openid.http;

import com.fentenix.pay.mobile.protocol.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to an account request: the user the server signed in or registered.
 */
public final class AccountResponse extends BaseResponse {
	public long userId;
	public String userName;
	/** Balance in fen. */
	public int balance;

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		userId = body.optLong("UserID");
		// The null fallback keeps a missing name as null rather than an empty string.
		userName = body.optString("UserName", null);
		balance = body.optInt("Balance");
	}
}
