/*
 * Builds, signs and sends a pay-result query. The request is serialized to JSON, hashed together
 * with AppConfig.sessionKey, and posted with the digest in a Body-Sign header.
 * QueryPayResultHandler receives the reply and checks it the same way. Failures before sending go
 * straight to the callback.
 */
package com.fentenix.fastpay.task.command;

import android.content.Context;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.QueryPayResultMessageRequest;
import com.fentenix.fastpay.http.CommandHttpClient;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.fastpay.util.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * 支付结果查询
 * 
 */
public final class QueryPayResultCommand
{
	/**
	 * Being static synchronized, concurrent callers build and dispatch one at a time. The method
	 * returns true on every path, so the return value can't tell a failed query from a sent one;
	 * the outcome is known only through callback.
	 */
	public static synchronized boolean query(Context ctx, String url, QueryPayResultMessageRequest reqMessage, final ResultCallback callback)
	{
		if (!NetworkUtil.isNetworkAvailable(ctx))
		{
			new NetworkException("网络连接失败，请检查网络！");
			callback.onFailure(-1, "网络连接失败，请检查网络！");
			return true;
		}

		// Starting from the empty string means a request that serializes to nothing reaches the
		// emptiness check below and fails with -3.
		String requestJsonstr = "";
		try
		{
			requestJsonstr = reqMessage.toJsonString();
		}
		catch (JSONException e)
		{
			new ParseException2(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		}
		catch (PayException e)
		{
			new PayException(e.getMessage());
			callback.onFailure(-3, e.getMessage());
			return true;
		}

		if (StringUtils.isEmpty(requestJsonstr))
		{
			new ParseException2("parse json error");
			callback.onFailure(-3, "应答包解析异常");
			return true;
		}
		Logger.debug("QueryPayResultCommand", reqMessage.toString());
		String sign = "";
		try
		{
			// The digest covers the same string that is posted below, so the body and its
			// Body-Sign value stay consistent; changing one without the other breaks that pairing.
			sign = DesProxy.digest(requestJsonstr + AppConfig.sessionKey);
		}
		catch (Exception e)
		{
			new ParseException2("parse json error");
			callback.onFailure(-3, "包体异常");
			return true;
		}
		if (StringUtils.isEmpty(sign))
		{
			new ParseException2("parse json error");
			callback.onFailure(-3, "包体异常");
			return true;
		}
		// The only header sent is the signature; the body goes as application/json.
		Header[] headers = new Header[1];
		headers[0] = new BasicHeader("Body-Sign", sign);
		CommandHttpClient.post(ctx, url, headers, requestJsonstr, "application/json", new QueryPayResultHandler(callback));
		return true;
	}
}
