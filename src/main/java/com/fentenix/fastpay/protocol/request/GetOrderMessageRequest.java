/*
 * Builds the order request with command 3, sending the order id given to the constructor.
 * buildBody rejects an empty id, wraps it as {"OrderID":...}, logs that plain body at debug level
 * and encrypts it with AppConfig.desKey before BaseMessage places it under "Body".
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
 * 客户端获取订单请求
 */
public final class GetOrderMessageRequest extends BaseMessage {

	/** 订单ID */
	public String orderId;

	public GetOrderMessageRequest(String orderId) {
		super(3);
		this.orderId = orderId;
	}

	private static final String TAG = "oneclickpay";
	
	@Override
	public final String buildBody() throws JSONException {
		// Checked before JSON building, so a null or empty id never reaches encryption.
		if (StringUtils.isEmpty(orderId))
			throw new JSONException("GetOrderMessageRequest's OrderID is null");
		
		JSONObject obj = new JSONObject();
		obj.put("OrderID", orderId);
		// For example, orderId "A1" gives {"OrderID":"A1"}.
		String body = obj.toString();
		
		if (StringUtils.isEmpty(body))
			throw new JSONException("GetCheckCodeMessageRequest to json error!");
		
		// Logs the body before encryption, so the order id appears in the log output chosen by
		// LogConfig.
		Logger.debug(TAG, "GetOrderMessageRequest body:" + body);
		
		// Encryption errors surface as PayException without the underlying cause.
		try {
			body = DesProxy.encrypt(body, AppConfig.desKey);
		} catch (Exception e) {
			throw new PayException("GetCheckCodeMessageRequest 3des body error.");
		}
		
		return body;
	}

	@Override
	public final String toString() {
		StringBuilder out = new StringBuilder();

		out.append("GetOrderMessageRequest [");

		out.append("OrderID=").append(orderId).append(", ");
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
