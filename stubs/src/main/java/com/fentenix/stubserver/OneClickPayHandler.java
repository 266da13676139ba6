/*
 * Stand-in for the one-click pay server (POST /one_click_pay on port 9988): a billing stand-in, not
 * the real service. It speaks the protocol of com.fentenix.fastpay (Header/Body envelope, Body-Sign,
 * session key from the TempKey exchange) through the SDK's own DesProxy. It keeps sessions and the
 * orders that a test's or the example's own call creates; an SMS code it "sends" is kept for the
 * card holder's phone (smsCode). A payment settles unpaid (F) unless a test's own call marked its
 * order paid (then O); the new card that paid it is kept as the order's card (paidCard).
 */
package com.fentenix.stubserver;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OneClickPayHandler implements HttpHandler {

	static final class Order {
		String id, time, wares, bindId, cardNum, phone, status = "W", smsCode;
		int amount, channelType;
		boolean paid;
	}

	static final class Session {
		String key, orderId, cardNum;
	}

	private static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private static final SecureRandom random = new SecureRandom();
	/** The bank the stand-in gives every card. */
	static final String BANK_NAME = "测试银行";
	private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

	/** Creates an order in state W; bindId null means no bound card. */
	public static void createOrder(String orderId, int amountFen, String wares, int channelType,
			String bindId, String cardNum, String phone) {
		Order order = new Order();
		order.id = orderId;
		order.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		order.amount = amountFen;
		order.wares = wares;
		order.channelType = channelType;
		order.bindId = bindId;
		order.cardNum = cardNum;
		order.phone = phone;
		orders.put(orderId, order);
	}

	/** A test's own call: the bank accepts this order's payment. */
	public static void markPaid(String orderId) {
		orders.get(orderId).paid = true;
	}

	/** The yintong SDK's paid notice (YintongNotifyHandler): settles an order still in W. */
	public static boolean settleNotified(String orderId) {
		Order order = orders.get(orderId);
		if (order == null || !"W".equals(order.status)) {
			return false;
		}
		settle(order);
		return true;
	}

	/** The card that paid this order (O), or null. */
	public static String paidCard(String orderId) {
		Order order = orders.get(orderId);
		return order != null && "O".equals(order.status) ? order.cardNum : null;
	}

	public static String status(String orderId) {
		return orders.get(orderId).status;
	}

	/** The SMS code last sent to the card holder's phone for this order. */
	public static String smsCode(String orderId) {
		return orders.get(orderId).smsCode;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject header = new JSONObject();
		String key = null;
		Session session = null;
		String token = null;
		try {
			JSONObject request = new JSONObject(raw);
			JSONObject reqHeader = request.getJSONObject("Header");
			int cmd = reqHeader.getInt("CommandID");
			header.put("CommandID", 0x8000 + cmd);
			header.put("MsgID", reqHeader.optInt("MsgID"));
			header.put("Version", 3);
			String body = request.optString("Body", "");
			if (cmd == 1) {
				int keySeq = reqHeader.getInt("KeySeq");
				String clientKey = new JSONObject(DesProxy.decrypt(body, keySeq)).getString("TempKey");
				String serverKey = randomText(KEY_CHARS, 12);
				session = new Session();
				session.key = clientKey + serverKey;
				token = randomText(KEY_CHARS, 16);
				sessions.put(token, session);
				header.put("TokenID", token);
				header.put("RetCode", 0);
				header.put("KeySeq", keySeq);
				JSONObject out = new JSONObject().put("TempKey", serverKey);
				send(exchange, new JSONObject().put("Header", header)
						.put("Body", DesProxy.encrypt(out.toString(), keySeq)).toString(), null);
				return;
			}
			token = reqHeader.optString("TokenID");
			session = sessions.get(token);
			if (session == null) {
				fail(exchange, header, 1, "会话不存在", null);
				return;
			}
			key = session.key;
			header.put("TokenID", token);
			String sign = exchange.getRequestHeaders().getFirst("Body-Sign");
			if (sign == null || !sign.equalsIgnoreCase(DesProxy.encrypt(raw + key))) {
				fail(exchange, header, 3, "签名错误", key);
				return;
			}
			JSONObject in = body.length() == 0 ? new JSONObject()
					: new JSONObject(DesProxy.decrypt(body, key));
			JSONObject out = null;
			int retCode = 0;
			String error = null;
			Order order = null;
			if (cmd == 2) {
				sessions.remove(token);
			} else if (cmd == 3 || cmd == 5 || cmd == 7) {
				order = orders.get(in.optString("OrderID"));
				if (order == null) {
					fail(exchange, header, 4, "订单不存在", key);
					return;
				}
				if (cmd == 3) {
					session.orderId = order.id;
					out = orderInfo(order);
				} else if (!"D".equals(order.status) || order.smsCode == null) {
					retCode = 6;
					error = "订单状态错误";
				} else if (cmd == 7) {
					order.smsCode = randomText("0123456789", 6);
				} else if (!order.smsCode.equals(checkList(in).get("SmsCheckCode"))) {
					retCode = 113;
					error = "短信验证码错误";
				} else {
					settle(order);
				}
			} else if (cmd == 6) {
				session.cardNum = in.getString("CardNum");
				order = orders.get(String.valueOf(session.orderId));
				out = cardItems(session.cardNum, order);
			} else if (cmd == 4) {
				order = orders.get(String.valueOf(session.orderId));
				Map<String, String> fields = checkList(in);
				String cardNum = fields.containsKey("CardNum") ? fields.get("CardNum") : session.cardNum;
				if (order == null || !"W".equals(order.status)) {
					retCode = 6;
					error = "订单状态错误";
				} else if (in.has("BindID") ? !in.getString("BindID").equals(order.bindId)
						: cardNum == null || !hasAll(fields, unknownFields(cardNum))) {
					retCode = 5;
					error = "银行卡信息不完整";
				} else {
					if (!in.has("BindID")) {
						order.cardNum = cardNum;
					}
					out = pay(order, in.has("BindID") ? order.phone : fields.get("PhoneNum"));
				}
			} else {
				retCode = 2;
				error = "命令不支持";
			}
			header.put("RetCode", retCode);
			if (error != null) {
				header.put("ErrorMsg", error);
			}
			JSONObject response = new JSONObject().put("Header", header);
			if (out != null) {
				response.put("Body", DesProxy.encrypt(out.toString(), key));
			}
			send(exchange, response.toString(), key);
		} catch (Exception e) {
			fail(exchange, header, 2, "请求格式错误", key);
		}
	}

	/** Pay accepted: channels 5 and 6 wait for the SMS code (D), the others settle now. */
	private static JSONObject pay(Order order, String phone) throws JSONException {
		JSONObject out = new JSONObject();
		if (order.channelType != 5 && order.channelType != 6) {
			settle(order);
			return out;
		}
		order.status = "D";
		order.smsCode = randomText("0123456789", 6);
		out.put("Unknown_BankCard_CheckList", new JSONArray().put("SmsCheckCodeGet"));
		out.put("Known_BankCard_CheckList", new JSONArray()
				.put(new JSONObject().put("SmsCheckCodeCountDown", "60"))
				.put(new JSONObject().put("PhoneNum", String.valueOf(phone))));
		out.put("PayParams", new JSONArray().put(new JSONObject().put("SmsCheckCodeSrc", "1065755501;1065902101")));
		return out;
	}

	private static void settle(Order order) {
		order.status = order.paid ? "O" : "F";
		order.smsCode = null;
	}

	private static JSONObject orderInfo(Order order) throws JSONException {
		JSONObject out = new JSONObject();
		out.put("OrderID", order.id).put("OrderTime", order.time).put("WaresName", order.wares)
				.put("WaresInfo", order.wares).put("CPID", 1001).put("CPName", "stand-in CP")
				.put("Amount", order.amount).put("Status", order.status)
				.put("PayChannelType", order.channelType).put("OpenStatus", order.bindId == null ? 0 : 1);
		if (order.bindId != null) {
			out.put("BindID", order.bindId);
			out.put("Known_BankCard_CheckList", known(order.cardNum).put(new JSONObject().put("PhoneNum", order.phone)));
		}
		out.put("PayParams", payParams(order));
		return out;
	}

	private static JSONObject cardItems(String cardNum, Order order) throws JSONException {
		JSONObject out = new JSONObject();
		out.put("OpenStatus", 0).put("PayChannelType", order == null ? 1 : order.channelType);
		out.put("Known_BankCard_CheckList", known(cardNum));
		JSONArray unknown = new JSONArray();
		for (String field : unknownFields(cardNum)) {
			unknown.put(field);
		}
		out.put("Unknown_BankCard_CheckList", unknown);
		out.put("PayParams", payParams(order));
		return out;
	}

	/** 16-digit numbers are taken as credit cards, the others as debit cards. */
	private static boolean isCredit(String cardNum) {
		return cardNum.length() == 16;
	}

	private static String[] unknownFields(String cardNum) {
		return isCredit(cardNum) ? new String[] { "UserName", "CDTType", "CDTNum", "PhoneNum", "CVN2", "TimeAvailable" }
				: new String[] { "UserName", "CDTType", "CDTNum", "PhoneNum" };
	}

	private static JSONArray known(String cardNum) throws JSONException {
		return new JSONArray().put(new JSONObject().put("CardNum", cardNum))
				.put(new JSONObject().put("BankName", BANK_NAME))
				.put(new JSONObject().put("CardType", isCredit(cardNum) ? "2" : "1"));
	}

	/** Partner parameters of the yintong SDK path (channel 2). */
	private static JSONArray payParams(Order order) throws JSONException {
		JSONArray params = new JSONArray();
		if (order != null && order.channelType == 2) {
			params.put(new JSONObject().put("CPID", "201000000001"))
					.put(new JSONObject().put("UserID", "user" + order.id))
					.put(new JSONObject().put("NotifyURL", "http://pay.example:9988/notify"))
					.put(new JSONObject().put("SignType", "MD5"))
					.put(new JSONObject().put("SignKey", "standin-md5-key"));
			if (order.bindId != null) {
				params.put(new JSONObject().put("AgreeNo", order.bindId));
			}
		}
		return params;
	}

	private static Map<String, String> checkList(JSONObject in) throws JSONException {
		Map<String, String> fields = new HashMap<String, String>();
		JSONArray list = in.optJSONArray("BankCard_CheckList");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			for (java.util.Iterator<String> it = item.keys(); it.hasNext();) {
				String name = it.next();
				fields.put(name, item.optString(name));
			}
		}
		return fields;
	}

	private static boolean hasAll(Map<String, String> fields, String[] names) {
		for (String name : names) {
			String value = fields.get(name);
			if (value == null || value.length() == 0) {
				return false;
			}
		}
		return true;
	}

	private static void fail(HttpExchange exchange, JSONObject header, int retCode, String error, String key)
			throws IOException {
		try {
			header.put("RetCode", retCode).put("ErrorMsg", error);
			send(exchange, new JSONObject().put("Header", header).toString(), key);
		} catch (Exception e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	/** Sends the envelope, signed with the session key when there is one. */
	private static void send(HttpExchange exchange, String text, String key) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		if (key != null) {
			exchange.getResponseHeaders().set("Body-Sign", DesProxy.encrypt(text + key));
		}
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private static String randomText(String chars, int length) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}
}
