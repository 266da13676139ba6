/*
 * Stand-in for the yintong (LianLian) pay SDK's payment session, which no registry serves. It checks
 * the order, "sends" a random 6-digit SMS code (kept in lastSms, the text the phone would get) and
 * checks it on pay. Every payment answers "not paid" unless a test's own call says paid (setPaid);
 * a paid order is first announced to the merchant's notify_url, as the payment company's server
 * does, then reported to the callback on the main thread.
 */
package com.yintong.pay.sdk;

import android.os.Handler;
import android.os.Looper;

import com.yintong.pay.sdk.model.CardInfo;
import com.yintong.pay.sdk.model.PayOrder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class PaymentHandler {

	private static volatile boolean paid = false;
	/** The text of the last SMS sent, as the phone would receive it; null before any. */
	public static volatile String lastSms;

	private final PayOrder order;
	private final PaymentCallBack callBack;
	private final boolean needSms;
	private String smsCode;

	private PaymentHandler(PayOrder order, PaymentCallBack callBack, boolean needSms) {
		this.order = order;
		this.callBack = callBack;
		this.needSms = needSms;
	}

	/** Only a test's own call makes the stand-in answer paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	static void init(PayOrder order, PaymentCallBack callBack, boolean needSms) {
		callBack.onInit();
		if (order == null || empty(order.getOid_partner()) || empty(order.getNo_order())
				|| empty(order.getMoney_order())
				|| "MD5".equalsIgnoreCase(order.getSign_type()) && empty(order.getSign())) {
			callBack.onInitFail("1001", "订单信息不完整");
			return;
		}
		callBack.onInitSuccess(new PaymentHandler(order, callBack, needSms), needSms);
	}

	public void sendSms(String mobile, String cardTail) {
		callBack.onSendSms();
		if (order.getMoney_order() == null) {
			callBack.onSendSmsFail("1002", "短信下发失败");
			return;
		}
		smsCode = String.format("%06d", new Random().nextInt(1000000));
		lastSms = "您尾号" + cardTail + "的银行卡支付" + order.getMoney_order().trim() + "元，验证码" + smsCode + "，请勿泄露。";
		callBack.onSendSmsSuccess();
	}

	public void pay(CardInfo card, String sms) {
		callBack.onPay();
		if (card == null || empty(card.getCard_no()) && empty(card.getBind_mob())) {
			callBack.onPayFail("1004", "银行卡信息不完整");
		} else if (needSms && (smsCode == null || !smsCode.equals(sms))) {
			callBack.onPayFail("700106", "短信验证码错误");
		} else if (!paid) {
			callBack.onPayFail("1005", "支付未成功");
		} else {
			final JSONObject result = new JSONObject();
			try {
				result.put("ret_code", "0000");
				result.put("result_pay", "SUCCESS");
				result.put("no_order", order.getNo_order());
				result.put("money_order", order.getMoney_order());
			} catch (JSONException e) {
			}
			new Thread() {
				public void run() {
					notifyMerchant(result.toString());
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							callBack.onPaySuccess(result);
						}
					});
				}
			}.start();
		}
	}

	private void notifyMerchant(String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(order.getNotify_url()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			// the notice is best effort, as the merchant may ask for the result itself
		}
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}
}
