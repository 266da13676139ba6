/*
 * Checks and decodes the reply to PayCheckTask.checkPay into a GetCheckCodeAckMessageResponse, and
 * reports through the ResultCallback given to the constructor. The reply passes these steps in
 * order: headers present, a Body-Sign header found, a local DesProxy signature over the body plus
 * AppConfig.sessionKey computed, and the two signatures equal ignoring case. Only then is it
 * parsed and routed by retCode. Each failing step makes one onFailure call and returns.
 */
package com.fentenix.fastpay.task.command;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.ErrorCode;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.http.JsonResponseHandler;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.GetCheckCodeAckMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class PayCheckResponseHandler extends JsonResponseHandler {

	final ResultCallback callback;
	
	PayCheckResponseHandler(ResultCallback callback){
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(Header[] headers, JSONObject response, String body) {
		// Only the headers are tested up front; unlike the items and order handlers, a null
		// response object is not rejected at this step.
		if (headers == null || headers.length == 0) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}

		String headSign = null;

		// The first header named Body-Sign in any letter case wins; further ones are ignored.
		for (Header h : headers) {
			if ("Body-Sign".equalsIgnoreCase(h.getName())) {
				headSign = h.getValue();
				break;
			}
		}
		if (StringUtils.isEmpty(headSign)) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}

		String calHeadSign = null;
		try {
			// A thrown exception leaves calHeadSign null, and the check below reports it as -3.
			calHeadSign = DesProxy.encrypt(body + AppConfig.sessionKey);
		} catch (Exception e) {
			// a missing sign is rejected below
			calHeadSign = null;
		}
		if (StringUtils.isEmpty(calHeadSign)) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}

		// Both values are non-empty here; a mismatch is the only case that reports -4.
		if (!headSign.equalsIgnoreCase(calHeadSign)) {
			new ParseException2("response sign error");
			callback.onFailure(-4, "response sign error");
			return;
		}
		
		GetCheckCodeAckMessageResponse messageReceive = new GetCheckCodeAckMessageResponse();
		try {
			// A parse failure is reported with -3 and the exception's message.
			messageReceive.parseJson(response);
		} catch (Exception e) {
			callback.onFailure(-3, e.getMessage());
			return;
		}
		Logger.debug("PayCheckCommand", messageReceive.toString());

		int retCode = messageReceive.retCode;

		// Only retCode 0 succeeds; any other code goes to the callback unchanged, with the
		// server's errorMsg.
		if (retCode == 0) {
			callback.onSuccess(messageReceive);
			return;
		} else {
			new ErrorCode(messageReceive.errorMsg);
			callback.onFailure(retCode, messageReceive.errorMsg);
			return;
		}
	}

	@Override
	public final void onJsonFormatError() {
		new ParseException2("resp json format error!");
		callback.onFailure(-3, "resp json format error");
	}
	
	@Override
	public final void onFailure(Throwable error, JSONArray errorResponse) {
		// After the base handler runs, every transport failure becomes -1 with a fixed message.
		super.onFailure(error, errorResponse);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}
	@Override
	public final void onFailure(Throwable error, JSONObject errorResponse) {
		super.onFailure(error, errorResponse);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}
	
	@Override
	public final void onFailure(Throwable error, String errorResponse) {
		super.onFailure(error, errorResponse);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}
}
