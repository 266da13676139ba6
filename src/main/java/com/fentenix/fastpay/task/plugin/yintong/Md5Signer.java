/*
 * Stateless singleton; signing "a=1" with key "k" hashes "a=1&key=k" through DesProxy.md5.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

/**
 * 连连订单MD5签名: the hex MD5 of the sign content followed by "&key=" and the merchant key.
 */
public final class Md5Signer {

	private static final Md5Signer instance = new Md5Signer();

	public static Md5Signer getInstance() {
		return instance;
	}

	/**
	 * Exceptions from DesProxy.md5 pass straight to the caller.
	 */
	public String sign(String content, String key) throws Exception {
		return DesProxy.md5(content + "&key=" + key);
	}
}
