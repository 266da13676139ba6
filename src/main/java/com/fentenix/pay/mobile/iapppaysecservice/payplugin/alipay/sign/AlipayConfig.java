/*
 * Process-wide static settings that all start empty except the two charsets, so anything read
 * before they are filled gets "".
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign;

/**
 * 支付宝手机网页支付的商户配置（下单前由AliPayTask填入）
 */
public final class AlipayConfig {
	public static String partner = "";
	public static String md5Key = "";
	public static String rsaPrivateKey = "";
	public static String alipayPublicKey = "";
	public static String signType = "";
	public static String inputCharset = "utf-8";
	public static String charset = "utf-8";
}
