/*
 * Reads the trade status from a query reply. A missing Status reads as 0, the same as waiting, and
 * a missing Balance reads as 0, so callers cannot tell an absent value from zero.
 */
package com.fentenix.pay.mobile.protocol.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果查询应答: Status 0 waiting, 1 paid, 2 failed, 3 internal failure, 99 continue, 317 final
 */
public class QueryResultResponse extends BaseResponse {

	public int status;
	public int balance;
	public String message;
	public String statusDesc;

	public String getStatusDesc() {
		return statusDesc;
	}

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		status = body.optInt("Status");
		balance = body.optInt("Balance");
		message = body.optString("Message", null);
		statusDesc = body.optString("StatusDesc", null);
	}
}
