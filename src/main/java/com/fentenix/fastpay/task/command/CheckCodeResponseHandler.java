/*
 * Turns the HTTP outcome of a check-code request into exactly one call on the ResultCallback given
 * to the constructor. A successful reply is accepted only if its Body-Sign header equals
 * DesProxy.encrypt of the body plus AppConfig.sessionKey. It is then parsed into a
 * GetCheckCodeMessageResponse and routed by retCode. Malformed JSON and missing data report -3, a
 * signature mismatch reports -4, and any transport failure reports -1.
 */
package com.fentenix.fastpay.task.command;

import android.text.TextUtils;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.ErrorCode;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.http.JsonResponseHandler;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.GetCheckCodeMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class CheckCodeResponseHandler extends JsonResponseHandler {

	/**
	 * Every path dereferences this callback, so it must not be null.
	 */
	final ResultCallback callback;
	
	CheckCodeResponseHandler(ResultCallback callback){
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(Header[] headers,
			JSONObject response, String body) {
		if (headers == null || headers.length == 0) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}

		// Takes the first Body-Sign header, matched case-insensitively; if there is none, sign
		// stays null and the empty check below rejects the reply with -3.
		String sign = null;
		for (Header header : headers) {
			if ("Body-Sign".equalsIgnoreCase(header.getName())) {
				sign = header.getValue();
				break;
			}
		}
		String checksign = null;
		try {
			// An exception here is swallowed and leaves checksign null, which the next check turns
			// into a -3 failure instead of an uncaught error.
			checksign = DesProxy.encrypt(body + AppConfig.sessionKey);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(checksign)) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}
		// Both values are known to be non-empty by this point, and they are compared ignoring
		// case; only a real mismatch gets -4, kept apart from the -3 used for missing data.
		if (!sign.equalsIgnoreCase(checksign)) {
			new ParseException2("response sign error");
			callback.onFailure(-4, "response sign error");
			return;
		}
		
		GetCheckCodeMessageResponse message = new GetCheckCodeMessageResponse();
		try {
			message.parseJson(response);
		} catch (Exception e) {
			callback.onFailure(-3, e.getMessage());
			return;
		}
		Logger.debug("GetCheckCodeCommand", message.toString());
		int retCode = message.retCode;
		// retCode 0 is the only success; any other value is passed to the callback unchanged as
		// the failure code.
		if (retCode == 0) {
			callback.onSuccess(message);
			return;
		}
		// When the server sends no errorMsg, a fixed user-facing text is used instead, so a server
		// error in this handler never reaches the callback with an empty message.
		if (!TextUtils.isEmpty(message.errorMsg)) {
			new ErrorCode(message.errorMsg);
			callback.onFailure(retCode, message.errorMsg);
		} else {
			new ErrorCode(message.errorMsg);
			callback.onFailure(retCode, "网络异常，请稍后重试");
		}
		return;
	
	
	}

	@Override
	public final void onJsonFormatError() {
		new ParseException2("resp json format error!");
		callback.onFailure(-3, "resp json format error");
	}
	@Override
	public final void onFailure(Throwable error, JSONArray errorResponse) {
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
