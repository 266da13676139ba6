/*
 * Turns the raw body from AsyncResponseHandler into JSON before the callbacks run. On success a
 * JSON object goes to onSuccess(headers, object, body) and anything else to onJsonFormatError. On
 * failure the body goes to the object, array or raw-text onFailure, by what it parses to.
 */
package com.fentenix.fastpay.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 把应答解析成 JSON 的回调，回调都在主线程。
 */
public class JsonResponseHandler extends AsyncResponseHandler {

	/** 应答是 JSON 对象；body 为原始应答串，用来验签 */
	public void onSuccess(Header[] headers, JSONObject response, String body) {
		onSuccess(response);
	}

	public void onSuccess(JSONObject response) {
	}

	/** 应答不是 JSON 对象 */
	public void onJsonFormatError() {
	}

	public void onFailure(Throwable error, JSONObject errorResponse) {
	}

	public void onFailure(Throwable error, JSONArray errorResponse) {
	}

	@Override
	final void handleSuccessMessage(int statusCode, Header[] headers, String content) {
		Object json = parse(content);
		if (json instanceof JSONObject) {
			onSuccess(headers, (JSONObject) json, content);
		} else {
			onJsonFormatError();
		}
	}

	@Override
	final void handleFailureMessage(Throwable error, String content) {
		Object json = parse(content);
		if (json instanceof JSONObject) {
			onFailure(error, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onFailure(error, (JSONArray) json);
		} else {
			onFailure(error, content);
		}
	}

	/**
	 * Reads only the first JSON value after trimming; empty, blank or malformed text gives null.
	 * Example: "[1]" gives a JSONArray and "42" a number.
	 */
	private static Object parse(String content) {
		if (content == null || content.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONTokener(content.trim()).nextValue();
		} catch (JSONException e) {
			return null;
		}
	}
}
