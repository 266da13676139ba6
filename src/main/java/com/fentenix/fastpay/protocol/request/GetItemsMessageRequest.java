/*
 * Builds the item request with command 6, carrying a card number in a body encrypted with
 * AppConfig.desKey. cardNum is a public field set by the constructor and read only when
 * toJsonString calls buildBody, so a later change to it takes effect in the next serialization.
 */
package com.fentenix.fastpay.protocol.request;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.base.BaseMessage;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端获取道具请求
 */
public final class GetItemsMessageRequest extends BaseMessage {

	/** 卡号 */
	public String cardNum;

	public GetItemsMessageRequest(String cardNum) {
		super(6);
		this.cardNum = cardNum;
	}

	private static final String TAG = "oneclickpay";

	@Override
	public final String buildBody() throws JSONException {
		// An empty or null card number fails with JSONException before any encryption.
		if (StringUtils.isEmpty(cardNum))
			throw new JSONException("GetItemsMessageRequest's CardNum is null");

		JSONObject obj = new JSONObject();
		obj.put("CardNum", cardNum);

		// For example, cardNum "123" gives {"CardNum":"123"}, which is then encrypted.
		String body = obj.toString();
		if (StringUtils.isEmpty(body))
			throw new JSONException("GetItemsMessageRequest to json error!");

		// Only a fixed note is logged, not the body containing the card number.
		Logger.debug(TAG, "GetItemsMessageRequest body built");

		// Any encryption error is replaced by PayException, losing the original exception.
		try {
			body = DesProxy.encrypt(body, AppConfig.desKey);
		} catch (Exception e) {
			throw new PayException("GetItemsMessageRequest 3des body error.");
		}
		
		return body;
	}

	@Override
	public final String toString() {
		StringBuilder out = new StringBuilder();

		out.append("GetItemsMessageRequest [");

		out.append("CardNum=").append(cardNum).append(", ");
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
