/*
 * Builds the check-code request with command 7, whose body names the current order. The order id
 * is read from AppConfig.orderId at build time rather than stored in the request, so it must be
 * set before toJsonString. The body is encrypted with AppConfig.desKey.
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
 * 客户端获取Check码请求
 */
public final class GetCheckCodeMessageRequest extends BaseMessage {

	public GetCheckCodeMessageRequest() {
		super(7);
	}

	private static final String TAG = "oneclickpay";
	
	@Override
	public final String buildBody() throws JSONException {
		// No empty check is made on the order id. If AppConfig.orderId is null, org.json drops the
		// key and the body is "{}".
		JSONObject obj = new JSONObject();
		obj.put("OrderID", AppConfig.orderId);
		
		String body = obj.toString();
		if (StringUtils.isEmpty(body))
			throw new JSONException("GetCheckCodeMessageRequest to json error!");
		
		Logger.debug(TAG, "GetCheckCodeMessageRequest body:" + body);
		
		// Encryption failure becomes a PayException without the original cause.
		try {
			body = DesProxy.encrypt(body, AppConfig.desKey);
		} catch (Exception e) {
			throw new PayException("GetCheckCodeMessageRequest 3des body error.");
		}
		return body;
	}
}
