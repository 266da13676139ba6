/*
 * Parses a result string of the form resultStatus={..};memo={..};result={..} and records the
 * status. It then verifies the RSA signature inside result with the Alipay public key from
 * PayConfig.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;

import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayConfig;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * 检查支付宝返回结果的签名（支付宝公钥，RSA）
 */
public class ResultChecker {
	public String resultStatus;
	private String result;
	private Activity activity;

	public ResultChecker(String result, Activity activity) {
		this.result = result;
		this.activity = activity;
	}

	/** 0：没有可检查的签名结果（取消、失败），1：验签失败，2：验签成功 */
	public int checkSign() {
		resultStatus = valueOf("resultStatus={", "}");
		String content = valueOf("result={", null);
		// The signed text is what precedes "&sign_type=", and the quoted signature after sign="
		// must end the content. E.g. a=1&sign_type="RSA"&sign="XYZ" gives signed text a=1 and
		// signature XYZ.
		int signAt = content.indexOf("&sign_type=");
		int signStart = content.indexOf("sign=\"", signAt + 1);
		if (signAt < 0 || signStart < 0 || !content.endsWith("\"")) {
			return 0;
		}
		String sign = content.substring(signStart + 6, content.length() - 1);
		try {
			String publicKey = PayConfig.getInstance(activity).getAliPayConfig().alipayPublicKey;
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(content.substring(0, signAt).getBytes("UTF-8"));
			if (signature.verify(Base64.getDecoder().decode(sign))) {
				return 2;
			}
		} catch (Exception e) {
			// 公钥或签名无效
		}
		// Reached on a mismatch or on any exception, such as an invalid Base64 key or signature.
		return 1;
	}

	/** 取 start 之后到 end（为null时到最后一个"}"）之前的内容 */
	private String valueOf(String start, String end) {
		int from = result.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		// With end null the value runs to the last "}" of the whole string, so braces inside
		// result are kept; an end found before from gives "".
		int to = end == null ? result.lastIndexOf("}") : result.indexOf(end, from);
		return to < from ? "" : result.substring(from, to);
	}
}
