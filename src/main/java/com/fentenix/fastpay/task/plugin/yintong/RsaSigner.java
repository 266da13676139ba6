/*
 * Builds an RSA private key from the Base64 PKCS#8 text, signs the UTF-8 bytes of the content with
 * SHA1withRSA, and Base64-encodes the signature.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 连连订单RSA签名: SHA1withRSA with the merchant's Base64 PKCS#8 private key, Base64 result.
 */
public final class RsaSigner {

	public static String sign(String content, String privateKey) throws Exception {
		// A key that is not valid Base64 or not PKCS#8 makes the call throw.
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the result on one line, with no line breaks.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
