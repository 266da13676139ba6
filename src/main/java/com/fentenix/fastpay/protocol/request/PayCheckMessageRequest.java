/*
 * Builds the check-code verification request with command 5. The SMS check code travels as a
 * one-element BankCard_CheckList array built from a ParamPair, next to the order id taken from
 * AppConfig.orderId at build time. The body is encrypted with AppConfig.desKey.
 */
package com.fentenix.fastpay.protocol.request;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.base.BaseMessage;
import com.fentenix.fastpay.protocol.base.ParamPair;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端检验Check码
 */
public final class PayCheckMessageRequest extends BaseMessage {

	/** Check码 */
	private String verifyCode;

	public PayCheckMessageRequest(String verifyCode) {
		super(5);
		this.verifyCode = verifyCode;
	}

	private static final String TAG = "oneclickpay";
	
	@Override
	public final String buildBody() throws JSONException {
		// For example, verifyCode "1234" and orderId "X" give
		// {"BankCard_CheckList":[{"SmsCheckCode":"1234"}],"OrderID":"X"}, in any key order. A null
		// verifyCode gives [{}].
		ParamPair param = new ParamPair();
		param.name = "SmsCheckCode";
		param.value = verifyCode;

		ArrayList list = new ArrayList();
		list.add(param);

		JSONObject obj = new JSONObject();
		obj.put("BankCard_CheckList", toJsonArray(list));
		obj.put("OrderID", AppConfig.orderId);

		// There is no empty-body check here. The object always has at least the array key, so the
		// body is never empty.
		String body = obj.toString();
		Logger.debug(TAG, "PayCheckMessageRequest body built");
		
		// Encryption failure becomes a PayException carrying only this message.
		try {
			body = DesProxy.encrypt(body, AppConfig.desKey);
		} catch (Exception e) {
			throw new PayException("PayCheckMessageRequest 3des body error.");
		}
		
		return body;
	}

	@Override
	public final String toString() {
		StringBuilder out = new StringBuilder();

		out.append("GetCheckCodeMessageRequest [");

		out.append("mVerifyCode=").append(verifyCode).append("]");

		return out.toString();
	}

}
