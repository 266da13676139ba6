/*
 * Sends a pay request: it checks the network, serializes the message, signs the body and posts it
 * with a Body-Sign header, leaving the response to PayCommandHandler, which gets the callback.
 * Every early failure is reported through callback.onFailure: -1 for no network and -3 for
 * serialization or signing. The method returns true on every path.
 */
package com.fentenix.fastpay.task.command;

import android.content.Context;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.http.CommandHttpClient;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.PayMessageRequest;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.fastpay.util.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 支付.请求支付
 */
public final class PayTask {

	/**
	 * Static and synchronized, so only one request is built and handed to CommandHttpClient at a
	 * time.
	 */
	public static synchronized boolean requestPay(Context context,
			String cmdUrl,
			PayMessageRequest message, ResultCallback callback) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			new NetworkException("网络连接失败，请检查网络！");
			callback.onFailure(-1, "网络连接失败，请检查网络！");
			return true;
		}
		String msgData;
		try {
			msgData = message.toJsonString();
		} catch (JSONException e) {
			new ParseException2(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		} catch (PayException e) {
			new PayException(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		}
		if (StringUtils.isEmpty(msgData)) {
			new ParseException2("parse json error");
			callback.onFailure(-3, "parse json error");
			return true;
		}

		String sign = null;
		Logger.debug("PayCommand", "req'data" + msgData);
		try {
			// The signature covers the JSON body followed by AppConfig.sessionKey, so it depends
			// on the session key current at call time.
			sign = DesProxy.encrypt(msgData + AppConfig.sessionKey);
		} catch (Exception e1) {
			new ParseException2("parse json error");
			callback.onFailure(-3, "Body-Sign invalid");
			return true;
		}
		// An empty signature is handled the same way as a signing exception.
		if (StringUtils.isEmpty(sign)) {
			new ParseException2("parse json error");
			callback.onFailure(-3, "Body-Sign invalid");
			return true;
		}
		// Body-Sign is the only extra header; the body itself is sent as application/json.
		Header[] headers = new Header[1];
		headers[0] = new BasicHeader("Body-Sign", sign);
		CommandHttpClient.post(context, cmdUrl, headers, msgData, "application/json", new PayCommandHandler(callback));
		return true;
	}

	
}
