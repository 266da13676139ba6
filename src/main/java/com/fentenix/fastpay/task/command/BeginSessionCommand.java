/*
 * Starts a session by generating a fresh AppConfig.sessionKey and sending it in a JSON request.
 * BeginSessionResponseHandler later extends that key and stores the token once the server answers.
 * Every outcome is reported through the ResultCallback, and the boolean return is always true, so
 * it says nothing about success. The method is synchronized on the class, so two callers cannot
 * overwrite the shared key while either is still building its request.
 */
package com.fentenix.fastpay.task.command;

import android.content.Context;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.http.CommandHttpClient;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.BegSessionMessageRequest;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.fastpay.util.CodeGenerator;
import com.fentenix.fastpay.util.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.json.JSONException;

public final class BeginSessionCommand {

	/**
	 * 获取session key
	 * 
	 * @param context
	 * @param url
	 * @param callback
	 * @return
	 */
	public synchronized static boolean beginSession(final Context context, String url,final ResultCallback callback) {

		// check network.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Logger.error("BegSessionCommand", "网络连接失败，请检查网络！");
			new NetworkException("网络连接失败，请检查网络！");
			// Code -1 marks an unavailable network, while -3 is used below for failures to
			// serialize the request.
			callback.onFailure(-1, "网络连接失败，请检查网络！");
			return true;
		}

		// The key is written to shared state before the request is built, so an early failure
		// below still leaves the new key in AppConfig.
		AppConfig.sessionKey = CodeGenerator.generate();
		BegSessionMessageRequest request = new BegSessionMessageRequest(AppConfig.sessionKey);

		String data = null;
		try {
			data = request.toJsonString();
			
		} catch (JSONException e) {
			Logger.error("BegSessionCommand", e.getMessage());
			new ParseException2(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		} catch (PayException e) {
			Logger.error("BegSessionCommand", e.getMessage());
			new PayException(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		}

		if (StringUtils.isEmpty(data)) {
			Logger.error("BegSessionCommand", "parse json error");
			new ParseException2("parse json error");
			callback.onFailure(-3, "parse json error");
			return true;
		}

		Logger.debug("BegSessionCommand", "req'data"+data);
		// The post is asynchronous. Completion arrives later in BeginSessionResponseHandler, which
		// appends the server's tempKey to the key set above.
		CommandHttpClient.post(context, url, data, "application/json", new BeginSessionResponseHandler(callback));
		return true;
	}
}
