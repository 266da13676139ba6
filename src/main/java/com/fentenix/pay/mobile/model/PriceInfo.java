/*
 * Holds one price point of a pricing reply: PricingMessageResponse builds it from PriceID, Mode
 * and Price, then sets name separately, because the constructor leaves name null.
 */
package com.fentenix.pay.mobile.model;

import java.io.Serializable;

/**
 * 计费点：mode 为 0 时单价取应用传入的价格，否则取 price(分)
 */
public final class PriceInfo implements Serializable {

	public String priceId;
	public String name;
	public int mode;
	public int price;

	public PriceInfo(String priceId, int mode, int price) {
		this.priceId = priceId;
		this.mode = mode;
		this.price = price;
	}

	public String getId() {
		return priceId;
	}

	public String getName() {
		return name;
	}

	public int getMode() {
		return mode;
	}

	public int getPrice() {
		return price;
	}
}
