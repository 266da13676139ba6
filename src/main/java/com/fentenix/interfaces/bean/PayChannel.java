/*
 * Holds only the pay type number of an order's channel, in a public mutable field.
 */
package com.fentenix.interfaces.bean;

/**
 * 支付渠道 of an order: its pay type (1 手机充值卡, 2 游戏点卡, 3 支付宝, 4 一键支付).
 */
public class PayChannel {

	public int PayType;

	public PayChannel(int payType) {
		PayType = payType;
	}
}
