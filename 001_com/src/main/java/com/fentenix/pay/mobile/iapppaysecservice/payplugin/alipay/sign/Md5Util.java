package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign;

import java.security.MessageDigest;

/**
 * MD5签名（小写十六进制）
 */
public final class Md5Util {
	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(AlipayConfig.charset));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
