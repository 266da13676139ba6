package com.fentenix.interfaces.bean;

/**
 * 订单: what the user pays for (FeeID, empty for a recharge), the amount in fen and the channel.
 */
public class OrderBean {

	private String feeID;
	private int price;
	private PayChannel payChannel;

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

	@Override
	public String toString() {
		return "OrderBean[FeeID=" + feeID + ", Price=" + price + ", PayType=" + payChannel.PayType + "]";
	}
}
