/*
 * Verifies and applies the server's reply to an end-session request. The reply must carry a
 * Body-Sign header equal, ignoring case, to DesProxy.encrypt of the raw response text followed by
 * AppConfig.sessionKey; only then is the JSON parsed. Once parsing succeeds, the shared session
 * fields are cleared whatever retCode the server returns. The callback gets success only for
 * retCode 0.
 */
package com.fentenix.fastpay.task.command;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.ErrorCode;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.http.JsonResponseHandler;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.EndSessionMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * end session callback
 * 
 */
final class EndSessionResponseHandler extends JsonResponseHandler {

	final ResultCallback callback;

	EndSessionResponseHandler(ResultCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public final void onSuccess(Header[] headers,JSONObject response,String data) {
		// A missing body or an empty header array counts as a malformed reply (-3), because the
		// signature check below needs both.
		if (response == null || headers == null || headers.length == 0) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}
		
		String sign = null;
		// The first header named Body-Sign, in any letter case, wins, and later duplicates are
		// ignored.
		for (Header header : headers) {
			if ("Body-Sign".equalsIgnoreCase(header.getName())) {
				sign = header.getValue();
				break;
			}
		}
		
		if (StringUtils.isEmpty(sign)) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}
		
		String checksign = null;
		try {
			// The check recomputes the signature from the raw response string, not the parsed
			// JSON. It must run while sessionKey still holds the key used for the request;
			// clearing the key earlier would make every reply fail verification.
			checksign = DesProxy.encrypt(data+AppConfig.sessionKey);
		} catch (Exception e2) {
		}
		
		if (StringUtils.isEmpty(checksign)) {
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}
		
		// A mismatch is the only case reported as -4, which lets callers tell a bad signature
		// apart from a malformed reply (-3).
		if (!sign.equalsIgnoreCase(checksign)) {
			new ParseException2("response sign error");
			callback.onFailure(-4, "response sign error");
			return;
		}
		
		
		EndSessionMessageResponse resp = new EndSessionMessageResponse();
		try {
			// A parse failure returns before the clearing step, so the session fields stay set in
			// that case.
			resp.parseJson(response);
		} catch (Exception e) {
			callback.onFailure(-3, e.getMessage());
			return;
		}
		
		Logger.debug("EndSessionCommand", resp.toString());
		// clear the session state
		AppConfig.sessionKey = null;
		AppConfig.desKey = null;
		AppConfig.keySeq = null;
		AppConfig.tokenId = null;
		// The fields are cleared before retCode is checked, so even a server-side failure leaves
		// no session. A new session must be begun before any further signed request.
		if (resp.retCode == 0) {
			callback.onSuccess(resp);
			return;
		}
		// end failed
		new ErrorCode(resp.errorMsg);
		callback.onFailure(resp.retCode, resp.errorMsg);
	}
	
	@Override
	public final void onJsonFormatError() {
		new ParseException2("resp json format error!");
		callback.onFailure(-3, "resp json format error");
	}

	/**
	 * Transport failures report -1 and leave the session fields as they were.
	 */
	@Override
	public final void onFailure(Throwable error, JSONObject errorResponse) {
		super.onFailure(error, errorResponse);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}
	@Override
	public final void onFailure(Throwable error, JSONArray errorResponse) {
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
