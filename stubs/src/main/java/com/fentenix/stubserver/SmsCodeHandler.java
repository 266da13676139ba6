/*
 * Stand-in for the account server's SMS-code request (POST /smscode on gateway.example:9988), a
 * sign-in stand-in, not the real service: it sends no SMS. It checks the Body-Sign, refuses a
 * number that is no phone number (RetCode -2) and otherwise keeps a six-digit code for the phone
 * under a new request id (RequestID), which a test can read back (code).
 */
package com.fentenix.stubserver;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmsCodeHandler implements HttpHandler {

	private static final Map<Integer, String> codes = new ConcurrentHashMap<Integer, String>();
	private static final AtomicInteger lastRequestId = new AtomicInteger(1000);
	private static final SecureRandom random = new SecureRandom();

	/** The phone and code kept under a request id, as "phone code", or null. */
	public static String code(int requestId) {
		return codes.get(requestId);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject answer = new JSONObject();
		try {
			String phone = new JSONObject(body).optString("Phone");
			if (!DesProxy.digest(body).equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Body-Sign"))) {
				answer.put("RetCode", 996).put("ErrMsg", "签名错误");
			} else if (!phone.matches("1\\d{10}")) {
				answer.put("RetCode", -2).put("ErrMsg", "手机号码格式错误");
			} else {
				int requestId = lastRequestId.incrementAndGet();
				codes.put(requestId, phone + " " + String.format("%06d", random.nextInt(1000000)));
				answer.put("RetCode", 0).put("RequestID", String.valueOf(requestId));
			}
		} catch (JSONException e) {
			answer = new JSONObject();
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
