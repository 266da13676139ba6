/*
 * Stand-in server's notify_url for the yintong (LianLian) SDK stand-in: the payment company's
 * notice that an order was paid through the SDK. It settles the one-click order like a pay command
 * does (still unpaid unless a test's own call marked the order paid).
 */
package com.fentenix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class YintongNotifyHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		try {
			JSONObject notice = new JSONObject(body);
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
