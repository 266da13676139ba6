/*
 * Writes the account fields into the body that BaseRequest wraps, under command 0x11.
 */
package com.fentenix.openid.http;

import com.fentenix.pay.mobile.protocol.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account request (login, register, end of session: the service names the action). The password
 * travels only as its digest (userDc); userId is the current user, which a register keeps.
 */
public final class AccountRequest extends BaseRequest {

	/** Its reply, 0x8011, carries no Body-Sign that PaymentManager checks. */
	public static final int COMMAND_ID = 0x11;

	public String userName;
	public String userDc;
	public long userId;

	public AccountRequest() {
		super(COMMAND_ID);
	}

	@Override
	protected void buildBody(JSONObject body) throws JSONException {
		// putOpt leaves out a null name or digest, so an end of session, which sends neither,
		// carries only UserID. UserID is always written, and it is 0 when no user is set.
		body.putOpt("UserName", userName);
		body.putOpt("UserDc", userDc);
		body.put("UserID", userId);
	}
}
