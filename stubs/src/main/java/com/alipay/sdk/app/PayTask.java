/*
 * Stand-in for the Alipay SDK's PayTask (it opens the Alipay app's pay screen), not the real SDK:
 * it shows nothing and answers "user cancelled" (resultStatus 6001) unless a test's own call
 * (payNext) says the next payment is made. A made payment hands the order string back with
 * success="true", signed (RSA, SHA1) with this stand-in's own key, whose public half Alipay would
 * give the merchant (publicKey).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static KeyPair keys;
	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** A test's own call: the next payment is made. */
	public static synchronized void payNext() {
		paid = true;
	}

	/** Alipay's public key (X.509, Base64) that checks the signed results. */
	public static synchronized String publicKey() throws Exception {
		return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
	}

	/**
	 * isShowPayLoading and the constructor's activity are ignored here. The Alipay SDK uses the
	 * activity to run the payment and shows a loading indicator when the flag is true.
	 */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("resultStatus", "6001");
		answer.put("memo", "用户取消");
		answer.put("result", "");
		synchronized (PayTask.class) {
			if (!paid || orderInfo == null || orderInfo.length() == 0) {
				return answer;
			}
			paid = false;
			try {
				String content = orderInfo + "&success=\"true\"";
				Signature signature = Signature.getInstance("SHA1withRSA");
				signature.initSign(keyPair().getPrivate());
				signature.update(content.getBytes("UTF-8"));
				String sign = Base64.getEncoder().encodeToString(signature.sign());
				answer.put("resultStatus", "9000");
				answer.put("memo", "");
				answer.put("result", content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"");
			} catch (Exception e) {
				answer.put("resultStatus", "4000");
				answer.put("memo", e.toString());
			}
		}
		return answer;
	}

	private static KeyPair keyPair() throws Exception {
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		return keys;
	}
}
