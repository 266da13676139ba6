/*
 * Order data: FeeID, the price in fen and the channel are fixed at construction. The card number
 * and password are added later with setCard and stay null otherwise. toString prints FeeID, price
 * and pay type but no card fields, and needs a non-null channel.
 */
package com.fentenix.interfaces.bean;

/**
 * 订单: what the user pays for (FeeID, empty for a recharge), the amount in fen, the channel,
 * and for the card channels the card's number and password.
 */
public class OrderBean {

	private String feeID;
	private int price;
	private PayChannel payChannel;
	private String cardNo;
	private String cardPwd;

	public OrderBean(String feeID, int price, PayChannel payChannel) {
		this.feeID = feeID;
		this.price = price;
		this.payChannel = payChannel;
	}

	public String getFeeID() {
		return feeID;
	}

	public int getPrice() {
		return price;
	}

	public PayChannel getPayChannel() {
		return payChannel;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardPwd() {
		return cardPwd;
	}

	public void setCard(String cardNo, String cardPwd) {
		this.cardNo = cardNo;
		this.cardPwd = cardPwd;
	}

	@Override
	public String toString() {
		return "OrderBean[FeeID=" + feeID + ", Price=" + price + ", PayType=" + payChannel.PayType + "]";
	}
}
