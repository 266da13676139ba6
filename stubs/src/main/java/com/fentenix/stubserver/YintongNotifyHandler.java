/*
 * Stand-in server's notify_url for the yintong (LianLian) SDK stand-in: the payment company's
 * notice that an order was paid through the SDK. It settles the one-click order like a pay command
 * does (still unpaid unless a test's own call marked the order paid).
 */
package com.fentenix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class YintongNotifyHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		int status = 200;
		try {
			JSONObject notice = new JSONObject(body.toString("UTF-8"));
			if (!"SUCCESS".equals(notice.optString("result_pay"))
					|| !OneClickPayHandler.settleNotified(notice.getString("no_order"))) {
				status = 404;
			}
		} catch (Exception e) {
			status = 400;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
