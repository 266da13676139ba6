/*
 * Reads either handshake reply into one object. Fields the reply lacks keep their fallbacks, and
 * the Settings object is copied key by key into the settings map.
 */
package com.fentenix.openid.http;

import com.fentenix.pay.mobile.protocol.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reply to a SessionRequest. The key reply carries Keys (the KeyConfig JSON, encrypted with the key
 * of KeySeq); the session reply carries the token id, the random key (encrypted with the client's
 * public key), the user, the balance and the cashier's settings (pay_default).
 */
public final class SessionResponse extends BaseResponse {
	public int keySeq;
	public String keys;
	public String tokenId;
	public String randomKey;
	public long userId;
	public String userName;
	public boolean isActive;
	/** Balance in fen. */
	public int balance;
	public Map<String, String> settings = new HashMap<String, String>();

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		// -1 marks a reply without KeySeq, which DesProxy's key range of 1 to 4 never contains.
		keySeq = body.optInt("KeySeq", -1);
		keys = body.optString("Keys", null);
		tokenId = body.optString("TokenID", null);
		randomKey = body.optString("RandomKey", null);
		userId = body.optLong("UserID");
		userName = body.optString("UserName", null);
		isActive = body.optBoolean("IsActive");
		balance = body.optInt("Balance");
		JSONObject list = body.optJSONObject("Settings");
		// Settings is optional; without it the map stays empty, never null. Each value is stored
		// in its string form, so a number 1 becomes "1".
		if (list != null) {
			Iterator<String> names = list.keys();
			while (names.hasNext()) {
				String name = names.next();
				settings.put(name, list.getString(name));
			}
		}
	}
}
