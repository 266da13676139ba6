/*
 * Base of all gateway replies. parse reads the header into the fields here and hands the decoded
 * body to parseBody, which subclasses override; the base version ignores the body.
 */
package com.fentenix.pay.mobile.protocol.response;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付网关的应答包: Header段(CommandID = 请求的CommandID | 0x8000, MsgID, RetCode, ErrorMsg)以及
 * json格式的Body段. RetCode is also set by the client: -2 no network, -99 no response, -1 error,
 * 996 bad Body-Sign.
 */
public class BaseResponse {

	public int commandId;

	public int msgId;

	public int retCode;

	public String errorMsg;

	public BaseResponse() {
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public int getCommandId() {
		return commandId;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	/**
	 * 解析应答包
	 */
	public void parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		// A reply without a Header object throws JSONException; missing header fields instead fall
		// back to 0 or null.
		JSONObject header = obj.getJSONObject("Header");
		commandId = header.optInt("CommandID");
		msgId = header.optInt("MsgID");
		retCode = header.optInt("RetCode");
		errorMsg = header.optString("ErrorMsg", null);
		// Body arrives as a JSON string and is parsed a second time. An absent or empty Body skips
		// parseBody, which leaves the subclass fields at their defaults.
		String body = obj.optString("Body", null);
		if (!TextUtils.isEmpty(body)) {
			parseBody(new JSONObject(body));
		}
	}

	protected void parseBody(JSONObject body) throws JSONException {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [CommandID=" + commandId + ", MsgID=" + msgId
				+ ", RetCode=" + retCode + ", ErrorMsg=" + errorMsg + "]";
	}
}
