/*
 * Passes content and key to the yintong RsaSigner. charset is not used, and any exception yields
 * an empty string.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign;

/**
 * RSA签名（SHA1withRSA，私钥为PKCS8格式的Base64），结果为Base64: the yintong order signer's
 * work (the charset is utf-8 here as there); a key that fails gives "".
 */
public final class RsaSigner {
	public static String sign(String content, String privateKey, String charset) {
		try {
			return com.fentenix.fastpay.task.plugin.yintong.RsaSigner.sign(content, privateKey);
		} catch (Exception e) {
			return "";
		}
	}
}
