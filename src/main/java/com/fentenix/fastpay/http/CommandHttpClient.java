/*
 * Static facade over one shared AsyncRequestClient, so every command goes through the same client
 * instance; the second post adds headers for that request only.
 */
package com.fentenix.fastpay.http;

import android.content.Context;

import org.apache.http.Header;

/**
 * 一键支付命令共用的一个异步 http 客户端
 */
public final class CommandHttpClient {

	private static final AsyncRequestClient client = new AsyncRequestClient();

	public static void post(Context context, String url, String body,
			String contentType, AsyncResponseHandler handler) {
		client.post(context, url, body, contentType, handler);
	}

	public static void post(Context context, String url, Header[] headers,
			String body, String contentType, AsyncResponseHandler handler) {
		client.postWithHeaders(context, url, headers, body, contentType, handler);
	}
}
