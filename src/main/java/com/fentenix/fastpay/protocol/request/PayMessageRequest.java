/*
 * Builds the payment request with command 4. Both body fields are optional public fields that
 * callers fill after construction. buildBody includes only those that are set, then encrypts the
 * JSON with AppConfig.desKey.
 */
package com.fentenix.fastpay.protocol.request;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.base.BaseMessage;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端支付请求
 */
public final class PayMessageRequest extends BaseMessage {

	/** 绑定ID */
	public String bindId;

	/**
	 * Must hold only ParamPair elements, because toJsonArray casts each one. Each element becomes
	 * a one-key object in the "BankCard_CheckList" array.
	 */
	public ArrayList bankCardCheckList;

	public PayMessageRequest() {
		super(4);
	}

	private static final String TAG = "oneclickpay";

	@Override
	public final String buildBody() throws JSONException {
		JSONObject obj = new JSONObject();

		// Absent fields are left out. With neither set, the body is "{}", which passes the empty
		// check and is still encrypted.
		if (!StringUtils.isEmpty(bindId))
			obj.put("BindID", bindId);
		if (bankCardCheckList != null)
			obj.put("BankCard_CheckList",
					toJsonArray(bankCardCheckList));

		String body = obj.toString();
		if (StringUtils.isEmpty(body))
			throw new JSONException("PayMessageRequest to json error!");

		Logger.debug(TAG, "PayMessageRequest body built");

		// Encryption errors are rethrown as PayException without the cause.
		try {
			body = DesProxy.encrypt(body, AppConfig.desKey);
		} catch (Exception e) {
			throw new PayException("PayMessageRequest 3des body error.");
		}
		
		return body;
	}

	@Override
	public final String toString() {
		StringBuilder out = new StringBuilder();
		out.append("PayMessageRequest [");

		out.append("BindID=").append(bindId).append(", ");
		// The list prints through ParamPair.toString, for example [ParamName:a ParamValue:b].
		out.append("BankCardCheckList=").append(bankCardCheckList).append(", ");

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
