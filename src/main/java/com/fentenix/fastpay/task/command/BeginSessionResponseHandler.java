/*
 * Turns the begin-session HTTP reply into a ResultCallback outcome and, on success, completes the
 * shared session state in AppConfig. The key generated by BeginSessionCommand is extended with the
 * server's tempKey and copied into desKey, and the token is stored. EndSessionCommand and
 * GetCheckCodeCommand append that extended sessionKey to request bodies when signing them.
 */
package com.fentenix.fastpay.task.command;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.ErrorCode;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.http.JsonResponseHandler;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.BegSessionMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取session key的回调
 * 
 */
final class BeginSessionResponseHandler extends JsonResponseHandler {

	final ResultCallback callback;

	BeginSessionResponseHandler(ResultCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public final void onSuccess(JSONObject response) {
		BegSessionMessageResponse resp = new BegSessionMessageResponse();
		try {
			// Any parse exception is reported as -3 with its message, and the AppConfig fields are
			// left untouched.
			resp.parseJson(response);
		} catch (Exception e) {
			Logger.error("BegSessionCommand", e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return;
		}
		
		Logger.debug("BegSessionCommand", resp.toString());
		// session begun
		if (resp.retCode == 0) {
			// set the session key and token id
			AppConfig.sessionKey += resp.tempKey;
			// Example: a client key K and a tempKey T leave sessionKey and desKey both equal to K
			// followed by T. If tempKey is null, string concatenation appends the text "null".
			AppConfig.desKey = AppConfig.sessionKey;
			AppConfig.tokenId = resp.tokenId;
			callback.onSuccess(resp);
			return;
		}
		// request failed
		new ErrorCode(resp.errorMsg);
		// A nonzero server retCode is passed through unchanged with the server's message, so
		// callers see server codes alongside the local -1 and -3.
		callback.onFailure(resp.retCode, resp.errorMsg);
	}
	
	@Override
	public final void onJsonFormatError() {
		Logger.error("BegSessionCommand", "resp json format error!");
		new ParseException2("resp json format error!");
		callback.onFailure(-3, "resp json format error");
	}

	/**
	 * All three onFailure overloads behave the same way. The superclass handling runs first, then
	 * the caller receives -1 with the network-failure message, whatever the actual error was.
	 */
	@Override
	public final void onFailure(Throwable error, JSONObject errorResponse) {
		Logger.error("BegSessionCommand", error.getMessage());
		super.onFailure(error, errorResponse);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}
	@Override
	public final void onFailure(Throwable error, JSONArray errorResponse) {
		Logger.error("BegSessionCommand", error.getMessage());
		super.onFailure(error, errorResponse);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}
	@Override
	public final void onFailure(Throwable error, String errorResponse) {
		Logger.error("BegSessionCommand", error.getMessage());
		super.onFailure(error, errorResponse);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}
}
