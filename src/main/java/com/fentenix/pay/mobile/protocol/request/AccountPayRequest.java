/*
 * Reuses OrderRequest's fields, and through the implicit default constructor its command id 770.
 */
package com.fentenix.pay.mobile.protocol.request;

/**
 * 余额支付请求 (service "payment", Type "0"): the trade, its price id and the amount taken from the
 * balance
 */
public class AccountPayRequest extends OrderRequest {

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * Fills the balance pay type (7) and the real amount from the amount.
	 */
	public void prepare() {
		// Call this after setAmount, because realAmount copies amount at this moment:
		// setAmount(500) then prepare sends both Amount and RealAmount as 500.
		payType = 7;
		realAmount = amount;
	}
}
