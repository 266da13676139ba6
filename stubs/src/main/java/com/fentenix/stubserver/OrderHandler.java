/*
 * Stand-in for the channels' order server (POST /order on gateway.example:9988), a billing
 * stand-in, not the real service: it checks the Body-Sign (DesProxy.digest of the body), keeps
 * each order and answers its OrderID with the channel's pay data: an Alipay order string
 * (PayInfo) and, for a one-key order (PayType 4) with something to pay, a token (PayParam
 * TokenID) that the one-click pay server knows as its order (unpaid unless a test marks it paid);
 * when a card paid an earlier one-key order of the same terminal (TerminalID), that card is named
 * too (CardNo, BankName), so the client asks for its details first.
 * An order paid with a prepaid card (CardNo) is refused as unpaid unless a test's own call
 * (payCardNext) says the next card pays. A test's own call (answerNext) makes the next answer a
 * refusal. Replies are gzip when the client accepts it.
 */
package com.fentenix.stubserver;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderHandler implements HttpHandler {

	private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	/** The one-key orders, oldest first. */
	private static final List<String> oneKeyOrders = new CopyOnWriteArrayList<String>();
	private static final AtomicInteger sequence = new AtomicInteger();
	private static volatile JSONObject nextAnswer;
	private static volatile boolean cardPaid;

	/** A test's own call: the next prepaid card pays. */
	public static void payCardNext() {
		cardPaid = true;
	}

	/** A test's own call: the next order is refused with this RetCode and LeadRegFlag. */
	public static void answerNext(int retCode, int leadRegFlag) throws JSONException {
		nextAnswer = new JSONObject().put("RetCode", retCode).put("ErrMsg", "下单失败")
				.put("View_Schema", new JSONObject().put("LeadRegFlag", leadRegFlag));
	}

	/** The order as the client sent it, or null. */
	public static JSONObject order(String orderId) {
		return orders.get(orderId);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject answer;
		try {
			answer = answer(body, exchange.getRequestHeaders().getFirst("Body-Sign"));
		} catch (JSONException e) {
			answer = new JSONObject();
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(bytes);
			gzip.close();
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject answer(String body, String sign) throws JSONException {
		if (sign == null || !sign.equalsIgnoreCase(DesProxy.digest(body))) {
			return new JSONObject().put("RetCode", 996).put("ErrMsg", "签名错误");
		}
		JSONObject order = new JSONObject(body);
		String orderId = "OD" + System.currentTimeMillis() + sequence.incrementAndGet();
		orders.put(orderId, order);
		JSONObject refusal = nextAnswer;
		if (refusal != null) {
			nextAnswer = null;
			return refusal.put("OrderID", orderId);
		}
		if (order.has("CardNo")) {
			boolean paid = cardPaid;
			cardPaid = false;
			return new JSONObject().put("RetCode", paid ? 0 : 5002).put("OrderID", orderId)
					.put("ErrMsg", paid ? "" : "充值卡支付失败");
		}
		int price = order.optInt("Price");
		String subject = order.optString("FeeID").length() == 0 ? "充值" : order.optString("FeeID");
		JSONObject payParam = new JSONObject();
		if (order.optInt("PayType") == 4 && price > 0) {
			OneClickPayHandler.createOrder(orderId, price, subject, 1, null, null, null);
			payParam.put("TokenID", orderId);
			String cardNo = paidCard(order.optString("TerminalID"));
			if (cardNo != null) {
				payParam.put("CardNo", cardNo).put("BankName", OneClickPayHandler.BANK_NAME);
			}
			oneKeyOrders.add(orderId);
		}
		return new JSONObject().put("RetCode", 0).put("OrderID", orderId)
				.put("PayInfo", "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\""
						+ String.format("%.2f", price / 100.0) + "\"")
				.put("PayParam", payParam.toString())
				.put("View_Schema", new JSONObject().put("LeadRegFlag", 0));
	}

	/** The card that paid the terminal's latest paid one-key order, or null. */
	private static String paidCard(String terminal) {
		String cardNo = null;
		for (String id : oneKeyOrders) {
			String paid = OneClickPayHandler.paidCard(id);
			if (paid != null && terminal.equals(orders.get(id).optString("TerminalID"))) {
				cardNo = paid;
			}
		}
		return cardNo;
	}
}
