/*
 * Delegates to DesProxy.md5, which hashes the UTF-8 bytes and pads the hex to 32 characters.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

/**
 * MD5签名（小写十六进制, utf-8）
 */
public final class Md5Util {
	public static String sign(String text) {
		return DesProxy.md5(text);
	}
}
