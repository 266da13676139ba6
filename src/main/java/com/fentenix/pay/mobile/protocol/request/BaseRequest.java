/*
 * Builds the envelope that every gateway request shares. toJson joins a header made from the
 * fields here with a body that each subclass fills in buildBody.
 */
package com.fentenix.pay.mobile.protocol.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送到支付网关的请求包: Header段(CommandID, MsgID, Version, TokenID)以及json格式的Body段
 */
public abstract class BaseRequest {

	/**
	 * 消息类型, 应答包的CommandID为 commandId | 0x8000; PaymentManager据此选择Body-Sign的签名方式
	 */
	public int commandId;

	public int msgId;

	public int version = 1;

	public String tokenId;

	protected BaseRequest(int commandId) {
		this.commandId = commandId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	/**
	 * The header's MsgID: PaymentManager's rolling counter (1..10000).
	 */
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	/**
	 * 把对象转化为json字符串
	 */
	public String toJson() throws JSONException {
		JSONObject header = new JSONObject();
		header.put("CommandID", commandId);
		header.put("MsgID", msgId);
		header.put("Version", version);
		// TokenID is left out entirely when it is null or empty.
		if (!TextUtils.isEmpty(tokenId)) {
			header.put("TokenID", tokenId);
		}
		JSONObject body = new JSONObject();
		buildBody(body);
		JSONObject json = new JSONObject();
		json.put("Header", header);
		// The body goes in as a JSON string, not as a nested object, so the Body value is escaped
		// text; BaseResponse.parse reads replies the same way.
		json.put("Body", body.toString());
		return json.toString();
	}

	protected abstract void buildBody(JSONObject body) throws JSONException;
}
