/*
 * Mutable holder of a placed order's pay details: order id, pay parameters, channel and child
 * channel, pay info text and the View_Schema. It shares its ViewSchema type with OrderMsgResponse,
 * so LeadRegFlag is read the same way from either.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse.ViewSchema;

/**
 * 支付信息 of a placed order, as the channel pays it.
 */
public class PayInfoBean {

	private String orderID;
	private String payChannel_child;
	private String payParam;
	private int payChannel;
	private String payInfo;
	private ViewSchema view_Schema;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setPayChannel_child(String payChannel_child) {
		this.payChannel_child = payChannel_child;
	}

	public String getPayParam() {
		return payParam;
	}

	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}

	public void setPayChannel(int payChannel) {
		this.payChannel = payChannel;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public ViewSchema getView_Schema() {
		return view_Schema;
	}

	public void setView_Schema(ViewSchema view_Schema) {
		this.view_Schema = view_Schema;
	}
}
