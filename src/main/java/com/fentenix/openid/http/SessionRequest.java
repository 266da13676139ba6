/*
 * Writes the handshake fields into the body, and the constructor's command id chooses KEYS or
 * SESSION.
 */
package com.fentenix.openid.http;

import com.fentenix.pay.mobile.protocol.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashier's session handshake (service "openid/session"): KEYS (command 0, reply 0x8000
 * unsigned) asks for the terminal's keys; SESSION (command 1, signed with the client key, reply
 * 0x8001 signed with the server key) opens the session.
 */
public final class SessionRequest extends BaseRequest {

	public static final int KEYS = 0;
	public static final int SESSION = 1;

	public String terminalId;
	public int keySeq;
	public String appId;
	public String userName;

	public SessionRequest(int commandId) {
		super(commandId);
	}

	@Override
	protected void buildBody(JSONObject body) throws JSONException {
		// A null terminal id, app id or user name is left out of the body. KeySeq is always sent,
		// and it is 0 if it was never set.
		body.putOpt("TerminalID", terminalId);
		body.put("KeySeq", keySeq);
		body.putOpt("AppID", appId);
		body.putOpt("UserName", userName);
	}
}
