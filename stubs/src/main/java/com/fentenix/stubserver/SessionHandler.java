/*
 * Stand-in for the account server's session handshake (a sign-in stand-in, not the real service):
 * service openid/session of the gateway (port 9988), in the gateway's envelope. Command 0 gives a
 * terminal its keys (a client key pair of its own and the server's public key, encrypted with the
 * key of the terminal's key sequence; reply 0x8000, unsigned). Command 1, signed with the client
 * key, opens a session: token id, random key (encrypted with the client's public key), the user
 * (the account whose name it is sent, if AccountHandler keeps one, signed in; else the terminal's
 * guest, a new one once its guest registered), the balance and the cashier's settings (reply
 * 0x8001, signed with the server key). The session is handed to GatewayHandler, which prices and
 * pays under it.
 */
package com.fentenix.stubserver;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class SessionHandler implements HttpHandler {

	private static final KeyPair SERVER_KEYS = newKeyPair();

	/** the merchant's key for its Alipay wap orders */
	private static final KeyPair MERCHANT_KEYS = newKeyPair();

	/** the client public key of each terminal that got its keys */
	private static final Map<String, RSAPublicKey> clientKeys = new ConcurrentHashMap<String, RSAPublicKey>();

	/** the guest user id of each terminal */
	private static final Map<String, Long> users = new ConcurrentHashMap<String, Long>();

	private static final AtomicLong guests = new AtomicLong();

	private static final SecureRandom random = new SecureRandom();

	/** Whether a session gave this user id to a terminal as its guest. */
	static boolean isGuest(long userId) {
		return users.containsValue(userId);
	}

	/** The session token of a terminal: the same for each session, so its balance stays. */
	public static String tokenOf(String terminalId) {
		return "TK" + DesProxy.md5(terminalId).substring(0, 16);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String sign = exchange.getRequestHeaders().getFirst("Body-Sign");
		JSONObject header = new JSONObject();
		JSONObject body = new JSONObject();
		try {
			JSONObject json = new JSONObject(request);
			int command = json.getJSONObject("Header").getInt("CommandID");
			header.put("CommandID", command | 0x8000);
			header.put("MsgID", json.getJSONObject("Header").optInt("MsgID"));
			String error = answer(command, new JSONObject(json.optString("Body", "{}")), request, sign, body);
			header.put("RetCode", error == null ? 0 : 1);
			header.putOpt("ErrorMsg", error);
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		String reply = "{\"Header\":" + header + ",\"Body\":" + JSONObject.quote(body.toString()) + "}";
		String replySign = "0";
		if (header.optInt("CommandID") == 0x8001 && header.optInt("RetCode") == 0) {
			RSAPrivateKey key = (RSAPrivateKey) SERVER_KEYS.getPrivate();
			replySign = DesProxy.encryptSign(DesProxy.digest(reply), key.getPrivateExponent().toString(16),
					key.getModulus().toString(16));
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.getResponseHeaders().add("Body-Sign", replySign);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Fills the reply body; returns the error text of a refusal, or null. */
	private static String answer(int command, JSONObject body, String request, String sign, JSONObject reply)
			throws JSONException {
		String terminalId = body.optString("TerminalID");
		if (command == 0) {
			int keySeq = body.optInt("KeySeq");
			if (keySeq < DesProxy.getKeyRange().getMinSeq() || keySeq > DesProxy.getKeyRange().getMaxSeq()) {
				return "密钥序号无效";
			}
			KeyPair client = newKeyPair();
			clientKeys.put(terminalId, (RSAPublicKey) client.getPublic());
			RSAPublicKey server = (RSAPublicKey) SERVER_KEYS.getPublic();
			RSAPrivateKey clientPrivate = (RSAPrivateKey) client.getPrivate();
			JSONObject keys = new JSONObject();
			keys.put("serv_publickey", server.getPublicExponent().toString(16));
			keys.put("serv_modulekey", server.getModulus().toString(16));
			keys.put("client_privatekey", clientPrivate.getPrivateExponent().toString(16));
			keys.put("client_modulekey", clientPrivate.getModulus().toString(16));
			reply.put("KeySeq", keySeq);
			reply.put("Keys", DesProxy.encrypt(keys.toString(), keySeq));
			return null;
		}
		if (command != 1) {
			return "不支持的请求";
		}
		RSAPublicKey client = clientKeys.get(terminalId);
		if (client == null || sign == null || !DesProxy.digest(request).equals(DesProxy.decryptSign(sign,
				client.getPublicExponent().toString(16), client.getModulus().toString(16)))) {
			return "会话签名错误";
		}
		String tokenId = tokenOf(terminalId);
		String randomKey = new BigInteger(96, random).toString(16);
		GatewayHandler.openSession(tokenId, randomKey);
		Long userId = users.get(terminalId);
		if (userId == null || AccountHandler.holds(userId)) {
			// a guest that registered is an account now: the terminal gets a new guest
			userId = 30000L + guests.incrementAndGet();
			users.put(terminalId, userId);
		}
		reply.put("TokenID", tokenId);
		reply.put("RandomKey", DesProxy.encryptSign(randomKey, client.getPublicExponent().toString(16),
				client.getModulus().toString(16)));
		// the account the terminal last signed in with, as the client sends its name
		AccountHandler.Account account = AccountHandler.account(body.optString("UserName"));
		reply.put("UserID", account != null ? account.userId : userId);
		reply.putOpt("UserName", account != null ? body.optString("UserName") : null);
		reply.put("IsActive", account != null);
		reply.put("Balance", GatewayHandler.balance(tokenId));
		reply.put("Settings", settings());
		return null;
	}

	/** the cashier's settings (pay_default) */
	private static JSONObject settings() throws JSONException {
		JSONObject s = new JSONObject();
		s.put("is_push_pay_result", "true");
		s.put("reg_fee_type", "2#8");
		s.put("is_must_lead_reg", "false");
		s.put("is_aipay_show_confirm_dlg", "false");
		s.put("yingyongdou_unit", "币");
		s.put("dianka_num", "3");
		s.put("dianka_0", "SNDACARD#盛大卡");
		s.put("dianka_1", "QQCARD#Q币卡");
		s.put("dianka_2", "JUNNET#骏网一卡通");
		s.put("shenzhoufu_pay_szx", "1000#2000#3000#5000#10000#30000#50000");
		s.put("shenzhoufu_pay_unicom", "2000#3000#5000#10000#30000#50000");
		s.put("shenzhoufu_pay_telecom", "5000#10000#30000#50000");
		s.put("terminal_hard_info_switch", "true");
		s.put("terminal_soft_info_switch", "true");
		// the merchant's channel accounts: Alipay (app and wap) and Tenpay
		String alipayPublic = alipayPublicKey();
		s.put("ali_partner", "2088000000000001");
		s.put("ali_seller", "seller@pay.example");
		s.put("ali_alipay_public", alipayPublic);
		s.put("ali_wappartner", "2088000000000001");
		s.put("ali_wapseller", "seller@pay.example");
		s.put("ali_waprsa_private", Base64.getEncoder().encodeToString(MERCHANT_KEYS.getPrivate().getEncoded()));
		s.put("ali_wapalipay_public", alipayPublic);
		s.put("ali_wappay_sign_type", "0001");
		s.put("ali_wappay_md5_key", DesProxy.md5("merchant"));
		s.put("bargainor_id", "1900000001");
		return s;
	}

	/** the key that the Alipay SDK's stand-in signs its results with */
	private static String alipayPublicKey() {
		try {
			return com.alipay.sdk.app.PayTask.publicKey();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static KeyPair newKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
