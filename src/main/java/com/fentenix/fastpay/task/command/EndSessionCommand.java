/*
 * Ends the current session by posting a signed EndSessionMessageRequest. The reply is verified,
 * and the shared session fields are cleared, in EndSessionResponseHandler rather than here. The
 * signature is DesProxy.encrypt of the JSON body followed by AppConfig.sessionKey, so this depends
 * on a session begun earlier through BeginSessionCommand. Results arrive only through the
 * callback, and the return value is always true.
 */
package com.fentenix.fastpay.task.command;

import android.content.Context;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.http.CommandHttpClient;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.EndSessionMessageRequest;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.fastpay.util.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public final class EndSessionCommand {

	/**
	 * end session, set the tokenId Null
	 * 
	 * @param context
	 * @param url
	 * @param callback
	 * @return
	 */
	public synchronized static boolean endSession(final Context context, String url,final ResultCallback callback) {

		// check network.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			new NetworkException("网络连接失败，请检查网络！");
			callback.onFailure(-1, "网络连接失败，请检查网络！");
			return true;
		}
		EndSessionMessageRequest request = new EndSessionMessageRequest();

		String data = null;
		try {
			data = request.toJsonString();
		} catch (JSONException e) {
			new ParseException2(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		} catch (PayException e) {
			new PayException(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		}

		if (StringUtils.isEmpty(data)) {
			new ParseException2("parse json error");
			callback.onFailure(-3, "parse json error");
			return true;
		}

		Logger.debug("EndSessionCommand", "req'data"+data);
		String sign = null;
		try {
			// If sessionKey is null, concatenation appends the text "null", so signing still runs
			// with no session. Any exception from encryption is swallowed and caught by the
			// empty-sign check that follows.
			sign = DesProxy.encrypt(data+AppConfig.sessionKey);
		} catch (Exception e2) {
		}
		// A missing signature is reported as -3 with "Body-Sign invalid", and no request is sent.
		if (StringUtils.isEmpty(sign)) {
			new ParseException2("parse json error");
			callback.onFailure(-3, "Body-Sign invalid");
			return true;
		}
		
		// The signature travels in the Body-Sign header. EndSessionResponseHandler checks the
		// reply's own Body-Sign with the same recipe.
		Header[] headers = new BasicHeader[] {new BasicHeader ("Body-Sign",sign)};
		CommandHttpClient.post(context, url, headers,data, "application/json", new EndSessionResponseHandler(callback));
		return true;
	}
}
