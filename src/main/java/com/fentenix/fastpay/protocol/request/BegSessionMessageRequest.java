/*
 * Builds the session-start request with command 1, whose body carries a temporary key. Unlike the
 * other requests, it does not encrypt with AppConfig.desKey. It takes a key sequence from
 * DesProxy.getKeySeq, sends it in the header KeySeq field and passes the same value to encrypt, so
 * the header and the encrypted body refer to one key sequence.
 */
package com.fentenix.fastpay.protocol.request;

import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.base.BaseMessage;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 客户端发送会话请求
 */
public final class BegSessionMessageRequest extends BaseMessage {

	/** 临时密钥串 */
	public String tempKey;

	public BegSessionMessageRequest(String tempKey) {
		super(1);
		// Set once here, so repeated toJsonString calls reuse the same keySeq for both header and
		// encryption.
		keySeq = DesProxy.getKeySeq();
		this.tempKey = tempKey;
	}

	private static final String TAG = "BegSessionMessageRequest";

	@Override
	public final String buildBody() throws JSONException {
		// An empty tempKey fails before any JSON is built.
		if (StringUtils.isEmpty(tempKey))
			throw new JSONException("BegSessionMessageRequest's TempKey is null");

		JSONObject obj = new JSONObject();
		obj.put("TempKey", tempKey);

		// For example, tempKey "abc" gives {"TempKey":"abc"} before encryption.
		String body = obj.toString();
		if (StringUtils.isEmpty(body))
			throw new JSONException("BegSessionMessageRequest to json error!");

		Logger.debug(TAG, "BegSessionMessageRequest body built");

		// Any encryption failure is replaced by a PayException carrying only this message, so the
		// underlying exception does not reach callers.
		try {
			body = DesProxy.encrypt(body, keySeq);
		} catch (Exception e) {
			throw new PayException("BegSessionMessageRequest rsa body error.");
		}
		return body;
	}

	@Override
	public final String toString() {
		StringBuilder out = new StringBuilder();

		out.append("BegSessionMessageRequest [");

		out.append("TempKey=").append(tempKey).append(", ");
		out.append("CommandID=").append(commandId).append(", ");
		out.append("MsgID=").append(msgId).append(", ");
		out.append("Version=").append(version).append(", ");
		out.append("TokenID=").append(tokenId).append(", ");
		out.append("RetCode=").append(retCode).append(", ");
		out.append("ErrorMsg=").append(errorMsg).append(", ");
		out.append("KeySeq=").append(keySeq).append("]");

		return out.toString();
	}
}
