/*
 * Checks and parses the server's reply to a pay request, and reports exactly one outcome per call
 * to the ResultCallback. onSuccess finds the Body-Sign header and recomputes the digest of the raw
 * body plus AppConfig.sessionKey. It compares the two ignoring case, then parses the JSON into a
 * PayMessageResponse and routes on retCode. Failure codes are -3 for missing or unparsable data,
 * -4 for a signature mismatch, -1 for any transport failure, and otherwise the server's own
 * retCode.
 */
package com.fentenix.fastpay.task.command;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.exception.ErrorCode;
import com.fentenix.fastpay.exception.NetworkException;
import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.PayMessageResponse;
import com.fentenix.fastpay.http.JsonResponseHandler;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付应答解析
 * 
 */
final class PayCommandHandler extends JsonResponseHandler
{
	/**
	 * Receives one onSuccess or onFailure for each handler method that runs; every path below
	 * returns right after calling it.
	 */
	final ResultCallback callback;

	PayCommandHandler(ResultCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void onSuccess(Header[] headers, JSONObject response, String strRespBody)
	{
		// Without a parsed body or any headers no signature can be checked, so this fails with -3
		// before anything else is looked at.
		if (response == null || headers == null || headers.length == 0)
		{
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}
		String bodysign = null;
		// Header names match without regard to case, and the first Body-Sign header found is used.
		for (Header header : headers)
		{
			if ("Body-Sign".equalsIgnoreCase(header.getName()))
			{
				bodysign = header.getValue();
				break;
			}
		}
		// 验证包体
		if (StringUtils.isEmpty(bodysign))
		{
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}

		String strMd5 = null;
		try
		{
			// The input is the exact received text strRespBody, not the parsed JSON re-serialized,
			// joined to the session key. AppConfig.sessionKey must therefore hold the key in use
			// when the reply arrives.
			strMd5 = DesProxy.digest(strRespBody + AppConfig.sessionKey);
		}
		catch (Exception e)
		{
		}

		// A digest that threw leaves strMd5 null, so that case ends here as -3 too.
		if (StringUtils.isEmpty(strMd5))
		{
			new ParseException2("response error");
			callback.onFailure(-3, "response error");
			return;
		}

		// Letter case is ignored, so digest text in upper or lower case compares equal.
		if (!bodysign.equalsIgnoreCase(strMd5))
		{
			new ParseException2("response sign error");
			callback.onFailure(-4, "response sign error");
			return;
		}
		PayMessageResponse resp = new PayMessageResponse();
		try
		{
			// Parsing runs only after the signature matched; a parse exception is reported as -3
			// with its own message.
			resp.parseJson(response);
		}
		catch (Exception e)
		{
			callback.onFailure(-3, e.getMessage());
			return;
		}
		Logger.debug("PayCommand", resp.toString());

		/**
		 * 验签成功
		 */
		int errorCode;
		// retCode 0 means success; any other value becomes the failure code, passed on with the
		// server's errorMsg.
		if ((errorCode = resp.retCode) == 0)
		{
			callback.onSuccess(resp);
			return;
		}

		new ErrorCode(resp.errorMsg);
		callback.onFailure(errorCode, resp.errorMsg);
		return;
	}

	@Override
	public void onJsonFormatError()
	{
		// The body was not valid JSON, which is reported like other unreadable replies as -3.
		new ParseException2("resp json format error!");
		callback.onFailure(-3, "resp json format error");
		return;
	}

	@Override
	public void onFailure(Throwable error, JSONObject response)
	{
		// All three transport-failure overloads let the base class act first, then report -1 with
		// the same network message, whatever form the body took.
		super.onFailure(error, response);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}

	@Override
	public void onFailure(Throwable error, JSONArray response)
	{
		super.onFailure(error, response);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}

	@Override
	public void onFailure(Throwable error, String response)
	{
		super.onFailure(error, response);
		new NetworkException(error);
		callback.onFailure(-1, "网络连接失败，请检查网络！");
	}

}
