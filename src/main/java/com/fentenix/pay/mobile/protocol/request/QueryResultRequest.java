/*
 * Asks for the outcome of one trade under command 771; the body holds only TransID, and a null id
 * leaves the body an empty object.
 */
package com.fentenix.pay.mobile.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果查询请求 (service "payment", PaymentManager.submitRecharge)
 */
public class QueryResultRequest extends BaseRequest {

	public static final int COMMAND_ID = 771;

	public String transId;

	public QueryResultRequest(String transId) {
		super(COMMAND_ID);
		this.transId = transId;
	}

	@Override
	protected void buildBody(JSONObject body) throws JSONException {
		body.putOpt("TransID", transId);
	}
}
