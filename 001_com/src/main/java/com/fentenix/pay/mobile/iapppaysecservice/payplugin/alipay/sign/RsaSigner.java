package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * RSA签名（SHA1withRSA，私钥为PKCS8格式的Base64），结果为Base64
 */
public final class RsaSigner {
	public static String sign(String content, String privateKey, String charset) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes(charset));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			return "";
		}
	}
}
