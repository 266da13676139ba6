package com.fentenix.fastpay.task.plugin.yintong;

import java.security.MessageDigest;

/**
 * 连连订单MD5签名: the hex MD5 of the sign content followed by "&key=" and the merchant key.
 */
public final class Md5Signer {

	private static final Md5Signer instance = new Md5Signer();

	public static Md5Signer getInstance() {
		return instance;
	}

	public String sign(String content, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest((content + "&key=" + key).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
