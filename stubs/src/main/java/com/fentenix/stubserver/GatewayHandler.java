/*
 * Stand-in for the payment gateway's cashier service (/charge and /payment on port 9988): a
 * billing stand-in, not the real service. It speaks the envelope and Body-Sign rules of the SDK's
 * com.fentenix.pay.mobile.protocol messages with the SDK's own DesProxy, keeps the sessions, trades
 * and orders it is given, and answers from them. No payment is ever paid here: a trade is paid
 * only when a test's own call (markPaid, a balance given with setBalance, or its one-click order
 * marked paid on OneClickPayHandler) says so. A paid recharge adds its amount to the balance of the
 * session that placed it.
 */
package com.fentenix.stubserver;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayHandler implements HttpHandler {

	static final int PRICING = 769, ORDER = 770, QUERY = 771, CHARGE_LIST = 772;

	/** the pay types the cashier knows */
	static final int[] PAY_TYPES = { 1, 20, 9, 21, 22, 15, 2, 8, 7 };
	private static final String[] PAY_TYPE_NAMES = { "支付宝", "支付宝网页支付", "财付通", "财付通网页支付",
			"银联支付", "一键支付", "手机充值卡", "游戏点卡", "余额支付" };

	/** session token id -> random key, as the session handshake gives them */
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	/** wallet balance (fen) by session token id */
	private static final Map<String, Integer> balances = new ConcurrentHashMap<String, Integer>();

	/** priced trades by transId */
	private static final Map<String, Trade> trades = new ConcurrentHashMap<String, Trade>();

	private static final AtomicInteger serial = new AtomicInteger();

	private static final Random random = new Random();

	/** the app's key pair: the cashier signs its results to the host app with the private key */
	private static final RSAPrivateKey APP_KEYS;
	static {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			APP_KEYS = (RSAPrivateKey) generator.generateKeyPair().getPrivate();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static final class Trade {
		String appId, payOrder, oneClickOrder;
		/** a recharge's session, whose balance its payment goes to */
		String tokenId;
		int waresId, price;
		boolean paid;
	}

	/** A test's own switch: replies then carry a wrong Body-Sign, as a forged reply would. */
	public static volatile boolean forgeSigns;

	public static void openSession(String tokenId, String randomKey) {
		sessions.put(tokenId, randomKey);
	}

	/** The account server's end of session: later requests with this token are refused (9). */
	static void closeSession(String tokenId) {
		sessions.remove(tokenId);
	}

	public static void setBalance(String tokenId, int fen) {
		balances.put(tokenId, fen);
	}

	/** wares already bought ("appId/waresId"): their pricing needs no payment */
	private static final Set<String> bought = ConcurrentHashMap.newKeySet();

	/** A test's own call: the user already bought the wares (e.g. a time package). */
	public static void markBought(String appId, int waresId) {
		bought.add(appId + "/" + waresId);
	}

	/** A test's own call: the payment of the trade (or of its pay order) arrived. */
	public static void markPaid(String id) {
		pay(find(id));
	}

	/** The trade is paid; a recharge adds its amount to its session's balance, once. */
	private static synchronized void pay(Trade trade) {
		if (!trade.paid && trade.tokenId != null) {
			balances.merge(trade.tokenId, trade.price, Integer::sum);
		}
		trade.paid = true;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String sign = exchange.getRequestHeaders().getFirst("Body-Sign");
		int command = 0;
		int msgId = 0;
		String key = null;
		Reply reply;
		try {
			JSONObject json = new JSONObject(request);
			JSONObject header = json.getJSONObject("Header");
			command = header.getInt("CommandID");
			msgId = header.optInt("MsgID");
			key = sessions.get(header.optString("TokenID", ""));
			JSONObject body = new JSONObject(json.optString("Body", "{}"));
			boolean charge = exchange.getRequestURI().getPath().endsWith("/charge");
			if (key == null) {
				reply = new Reply(9, "会话已经失效，请重新支付!");
			} else if (charge != (command == PRICING)) {
				reply = new Reply(217, "不支持的请求");
			} else if (!signed(command, request, sign, key)) {
				reply = new Reply(217, "请求签名错误");
			} else {
				reply = answer(command, header.getString("TokenID"), key, body);
			}
		} catch (JSONException e) {
			reply = new Reply(217, "请求格式错误");
		}
		byte[] out = envelope(command, msgId, reply).getBytes(StandardCharsets.UTF_8);
		String replySign = "0";
		if (reply.retCode == 0) {
			String text = new String(out, StandardCharsets.UTF_8);
			replySign = command == PRICING ? DesProxy.encrypt(DesProxy.digest(text), String.valueOf(reply.randomNum))
					: DesProxy.digest(key + text + key);
			if (forgeSigns) {
				replySign = DesProxy.digest(replySign);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.getResponseHeaders().set("Body-Sign", replySign);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** the client's Body-Sign rules: 769 with the root key (the session key), else the key digest */
	private static boolean signed(int command, String request, String sign, String key) {
		String expected = command == PRICING ? DesProxy.getRootCipherKey(DesProxy.digest(request), key)
				: DesProxy.digest(key + request + key);
		return expected != null && expected.equals(sign);
	}

	private static Reply answer(int command, String tokenId, String key, JSONObject body) throws JSONException {
		switch (command) {
		case PRICING:
			return price(tokenId, key, body);
		case ORDER:
			return order(tokenId, key, body);
		case QUERY:
			return query(tokenId, body);
		case CHARGE_LIST:
			return chargeList();
		default:
			return new Reply(217, "不支持的请求");
		}
	}

	private static Reply price(String tokenId, String key, JSONObject body) throws JSONException {
		Trade trade = new Trade();
		trade.appId = body.optString("AppID");
		trade.waresId = body.optInt("WaresID");
		trade.price = body.optInt("Price");
		if (bought.contains(trade.appId + "/" + trade.waresId)) {
			Reply reply = new Reply(0, null);
			reply.body.put("TransID", "");
			reply.body.put("PayType", 5);
			return reply;
		}
		String transId = "T" + serial.incrementAndGet();
		trades.put(transId, trade);

		Reply reply = new Reply(0, null);
		reply.randomNum = 1 + random.nextInt(9999);
		JSONArray methods = new JSONArray();
		for (int i = 0; i < PAY_TYPES.length; i++) {
			int type = PAY_TYPES[i];
			JSONObject method = new JSONObject();
			method.put("PayAccount", type);
			method.put("PayAccountDesc", PAY_TYPE_NAMES[i]);
			method.put("Discount", 100);
			method.put("Minpayfee", 1);
			method.put("RechrRate", 0);
			if (type == 7) {
				method.put("Amount", balance(tokenId));
			}
			methods.put(method);
		}
		JSONObject fee = new JSONObject();
		fee.put("PayAccount", 0);
		fee.put("Discount", 100);
		JSONObject priceInfo = new JSONObject();
		priceInfo.put("PriceID", "P" + trade.waresId);
		priceInfo.put("PriceName", "按次计费");
		priceInfo.put("Mode", 0);
		priceInfo.put("Price", trade.price);
		reply.body.put("TransID", transId);
		reply.body.put("AppName", "应用" + trade.appId);
		reply.body.put("WaresName", "商品" + trade.waresId);
		reply.body.put("RandomNum", reply.randomNum);
		reply.body.put("PrivateKey", DesProxy.encrypt(APP_KEYS.getPrivateExponent().toString(16), key));
		reply.body.put("ModuleKey", DesProxy.encrypt(APP_KEYS.getModulus().toString(16), key));
		reply.body.put("PayMethods", methods);
		reply.body.put("FeeMethods", new JSONArray().put(fee));
		reply.body.put("PriceInfos", new JSONArray().put(priceInfo));
		reply.body.put("Notices", new JSONArray());
		return reply;
	}

	/** pre-order of a pay type, card prepay (types 2 and 8) or balance payment (Type "0") */
	private static Reply order(String tokenId, String key, JSONObject body) throws JSONException {
		// the channels name the priced trade TransID (cards), OrderID (Tenpay, UnionPay) or TradeNo
		String transId = body.optString("TransID", body.optString("OrderID", body.optString("TradeNo", null)));
		Trade trade = transId == null ? null : trades.get(transId);
		int payType = body.optInt("PayType");
		// Tenpay and UnionPay send the amount as their Channel and PayChannel
		int amount = body.optInt(payType == 9 || payType == 21 || payType == 22 ? "PayChannel" : "Amount");
		// a recharge names no price point (PriceID of cards, Subject of Tenpay and UnionPay, LoginID
		// of Alipay and one-click)
		String priceId = body.optString("PriceID", body.optString("Subject", body.optString("LoginID", "")));
		boolean recharge = priceId.isEmpty();
		if ("0".equals(body.optString("Type"))) {
			if (trade == null) {
				return new Reply(217, "交易不存在");
			}
			int balance = balance(tokenId);
			if (balance < amount) {
				return new Reply(106, "余额不足:" + balance);
			}
			balances.put(tokenId, balance - amount);
			trade.paid = true;
			Reply reply = new Reply(0, null);
			reply.body.put("Status", 0);
			reply.body.put("Message", "支付成功");
			return reply;
		}
		if (trade == null || recharge) {
			// a recharge is not the priced trade's payment: it starts its own
			trade = new Trade();
			trade.price = amount;
			trade.tokenId = tokenId;
			transId = "T" + serial.incrementAndGet();
			trades.put(transId, trade);
		}
		trade.payOrder = "O" + serial.incrementAndGet();
		Reply reply = new Reply(0, null);
		reply.body.put("TransID", transId);
		reply.body.put("OrderID", trade.payOrder);
		if (payType == 2 || payType == 8) {
			if (body.optString("CardID").isEmpty() || DesProxy.decrypt(body.optString("CardPwd"), key).isEmpty()) {
				return new Reply(217, "充值卡卡号或密码错误");
			}
			reply.body.put("Message", "充值卡已提交");
		} else if (payType == 15) {
			// the one-click pay server's order for the trade: its id is the token of the one-click screens
			trade.oneClickOrder = trade.payOrder;
			OneClickPayHandler.createOrder(trade.payOrder, trade.price,
					trade.waresId == 0 ? "充值" : "商品" + trade.waresId, 1, null, null, null);
			reply.body.put("PayParam", trade.payOrder);
		} else {
			String token = "orderid=" + trade.payOrder + "&amount=" + amount;
			reply.body.put(payType == 9 || payType == 21 || payType == 22 ? "PayInfo" : "PayParam", token);
		}
		return reply;
	}

	private static Reply query(String tokenId, JSONObject body) throws JSONException {
		Trade trade = find(body.optString("TransID"));
		if (trade == null) {
			return new Reply(217, "交易不存在");
		}
		// a trade paid through the one-click pay server is paid once that server's order is
		if (trade.oneClickOrder != null && "O".equals(OneClickPayHandler.status(trade.oneClickOrder))) {
			pay(trade);
		}
		Reply reply = new Reply(0, null);
		reply.body.put("Status", trade.paid ? 1 : 2);
		reply.body.put("StatusDesc", trade.paid ? "支付成功" : "支付失败，未收到付款");
		reply.body.put("Balance", balance(tokenId));
		return reply;
	}

	private static Reply chargeList() throws JSONException {
		JSONArray accounts = new JSONArray();
		for (int i = 0; i < PAY_TYPES.length; i++) {
			int type = PAY_TYPES[i];
			if (type != 7) {
				JSONObject account = new JSONObject();
				account.put("PayAccount", type);
				account.put("PayAccountDesc", PAY_TYPE_NAMES[i]);
				account.put("FeeRate", "0");
				account.put("Minrechrfee", 100);
				account.put("LowerLimit", 100);
				account.put("UpperLimit", 100000);
				accounts.put(account);
			}
		}
		Reply reply = new Reply(0, null);
		reply.body.put("StatusCode", 1);
		reply.body.put("Accounts", accounts);
		return reply;
	}

	/** the trade, asked by its id or by its pay order */
	private static Trade find(String id) {
		Trade trade = trades.get(id);
		for (Trade t : trades.values()) {
			trade = trade == null && id.equals(t.payOrder) ? t : trade;
		}
		return trade;
	}

	static int balance(String tokenId) {
		Integer balance = balances.get(tokenId);
		return balance == null ? 0 : balance;
	}

	private static String envelope(int command, int msgId, Reply reply) {
		try {
			JSONObject header = new JSONObject();
			header.put("CommandID", command | 0x8000);
			header.put("MsgID", msgId);
			header.put("RetCode", reply.retCode);
			header.putOpt("ErrorMsg", reply.errorMsg);
			JSONObject json = new JSONObject();
			json.put("Header", header);
			json.put("Body", reply.body.toString());
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final class Reply {
		final int retCode;
		final String errorMsg;
		final JSONObject body = new JSONObject();
		int randomNum;

		Reply(int retCode, String errorMsg) {
			this.retCode = retCode;
			this.errorMsg = errorMsg;
		}
	}
}
