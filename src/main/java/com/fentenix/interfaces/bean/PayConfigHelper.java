/*
 * Eagerly built singleton holding the address OnOrder posts orders to and the agreement page
 * address. The getters return the built-in values, since nothing here changes them.
 */
package com.fentenix.interfaces.bean;

/**
 * 支付配置: where the channels place orders and where the user agreement is read.
 */
public final class PayConfigHelper {

	private static final PayConfigHelper instance = new PayConfigHelper();

	/** 下单地址 */
	private String orderUrl = "http://gateway.example:9988/order";
	/** 用户协议 (the SDK's agreement text among its assets) */
	private String agreeUrl = "file:///android_asset/aibei.txt";

	public static PayConfigHelper getInstance() {
		return instance;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public String getAgreeUrl() {
		return agreeUrl;
	}
}
