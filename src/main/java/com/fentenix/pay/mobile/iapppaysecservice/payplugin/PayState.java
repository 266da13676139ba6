/*
 * Static fields shared across the process, so a newer order overwrites the last one's values.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

/**
 * 最近一次下单的状态，银联支付结果回到宿主Activity时由PayController读取
 */
public final class PayState {
	public static String resultText = ""; // 下单返回的订单号
	public static int amount; // 支付金额
	public static boolean isRecharge; // 是否充值
}
