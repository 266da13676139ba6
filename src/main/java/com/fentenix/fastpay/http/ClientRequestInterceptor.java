/*
 * Before each request, asks for gzip unless the request already names an Accept-Encoding. It then
 * adds every entry of the client's clientHeaders map.
 */
package com.fentenix.fastpay.http;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 请求前加上 gzip 声明和客户端的公共头
 */
final class ClientRequestInterceptor implements HttpRequestInterceptor {

	private final AsyncRequestClient client;

	ClientRequestInterceptor(AsyncRequestClient client) {
		this.client = client;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
		Iterator it = client.clientHeaders.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			// addHeader appends, so a name already on the request gets a second value rather than
			// being replaced.
			request.addHeader((String) entry.getKey(), (String) entry.getValue());
		}
	}
}
