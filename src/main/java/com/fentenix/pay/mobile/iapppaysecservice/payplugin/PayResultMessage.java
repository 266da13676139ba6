/*
 * A plain holder with public fields: the sender fills them, the receiver reads them, and nothing
 * checks the code.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

/**
 * 支付插件发给PluginHandler的支付结果（Message.what = 9999）
 */
public class PayResultMessage {
	public int payType;
	public boolean isNoCalc; // 是否使用给定金额（充值）
	public int code; // 1001, 1002, 1003, 10031, 10032
	public String transId; // 下单返回的订单号，查询支付结果用
	public String requestTransId; // 请求时的交易号
	public boolean needQuery; // 成功后是否查询支付结果
}
