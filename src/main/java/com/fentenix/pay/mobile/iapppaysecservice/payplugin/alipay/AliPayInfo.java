/*
 * A plain holder; totalFee is kept as text, not as a number.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

/**
 * 支付宝订单的商品信息
 */
public class AliPayInfo {
	public String subject;
	public String body;
	public String totalFee;
}
