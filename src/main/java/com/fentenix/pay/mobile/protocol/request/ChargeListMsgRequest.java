/*
 * Sends command 772 carrying only the encrypted key. Its buildBody replaces the one in
 * OrderRequest, so none of the inherited order fields reach the body, and a null key gives an
 * empty body.
 */
package com.fentenix.pay.mobile.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值方式列表请求 (service "payment", PaymentManager.submitOrder): the pay accounts for recharging
 */
public class ChargeListMsgRequest extends OrderRequest {

	public static final int COMMAND_ID = 772;

	/** DES-encrypted with the random key */
	public String encryptedKey;

	public ChargeListMsgRequest() {
		super(COMMAND_ID);
	}

	@Override
	protected void buildBody(JSONObject body) throws JSONException {
		body.putOpt("EncryptedKey", encryptedKey);
	}
}
