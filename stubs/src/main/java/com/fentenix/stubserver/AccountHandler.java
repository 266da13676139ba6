/*
 * Stand-in for the account server (a sign-in stand-in, not the real service): the services
 * openid/login, openid/register and openid/endsession of the gateway (port 9988). It keeps the
 * accounts registered with it in memory (name, password digest, user id; a new account takes the
 * id of the guest that registers it, or a new one), answers the balance the gateway keeps for the
 * session, refuses a wrong password, an unknown name or a name already taken, closes the
 * gateway's session at its end, and answers in the gateway's envelope with reply command 0x8011.
 * The session handshake (SessionHandler) answers the accounts kept here.
 */
package com.fentenix.stubserver;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class AccountHandler implements HttpHandler {

	static final class Account {
		String dc;
		long userId;
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static long lastUserId = 10000;

	/** The account registered under this name, or null. */
	static synchronized Account account(String name) {
		return accounts.get(name);
	}

	/** Whether an account holds this user id. */
	static synchronized boolean holds(long userId) {
		for (Account account : accounts.values()) {
			if (account.userId == userId) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/openid/".length());
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			JSONObject requestHeader = request.getJSONObject("Header");
			if ("endsession".equals(action)) {
				GatewayHandler.closeSession(requestHeader.optString("TokenID"));
			}
			String error = answer(action, new JSONObject(request.optString("Body", "{}")), reply,
					requestHeader.optString("TokenID"));
			JSONObject header = new JSONObject();
			header.put("CommandID", requestHeader.getInt("CommandID") | 0x8000);
			header.put("MsgID", requestHeader.optInt("MsgID"));
			header.put("RetCode", error == null ? 0 : 1);
			header.putOpt("ErrorMsg", error);
			reply = new JSONObject().put("Header", header).put("Body", reply.toString());
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.getResponseHeaders().add("Body-Sign", DesProxy.digest(reply.toString()));
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Fills the reply body; returns the error text of a refusal, or null. */
	private static synchronized String answer(String action, JSONObject body, JSONObject reply, String tokenId)
			throws JSONException {
		String name = body.optString("UserName");
		String dc = body.optString("UserDc");
		Account account = accounts.get(name);
		if ("login".equals(action)) {
			if (account == null || !account.dc.equals(dc)) {
				return "用户名或密码错误";
			}
		} else if ("register".equals(action)) {
			if (account != null) {
				return "用户名已被注册";
			}
			account = new Account();
			account.dc = dc;
			// The current user keeps its id only when it is the unregistered guest: an id that an
			// account holds goes to no second account.
			long userId = body.optLong("UserID");
			account.userId = SessionHandler.isGuest(userId) && !holds(userId) ? userId : ++lastUserId;
			accounts.put(name, account);
		} else {
			return null;
		}
		reply.put("UserID", account.userId);
		reply.put("UserName", name);
		reply.put("Balance", GatewayHandler.balance(tokenId));
		return null;
	}
}
