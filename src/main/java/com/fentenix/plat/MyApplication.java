/*
 * A single, eagerly created instance holds the cashier's shared state as public fields that other
 * classes read and write directly. The order fields come from the host app, and the replies to the
 * pricing and charge list requests are stored whole. This class has no reset, so each value stays
 * until it is overwritten.
 */
package com.fentenix.plat;

import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;

/**
 * 收银台的数据: the order the host app gave and the state of the current payment
 */
public final class MyApplication {

	private static final MyApplication instance = new MyApplication();

	public String AppId;
	public int WaresId;
	public int Quantity;
	public int price;
	public String exOrderNo;
	public String signValue;
	public String cpPrivateInfo;
	public String mAppUserID;
	public String notifyUrl;
	public String acid;
	public String channel;
	public String mTransID;
	public int mFinalPrice;
	public int mFeeType;
	public int mPayType;
	public int mCurPayType;
	public int mConfirmFrom;
	public boolean mIsCharge;
	public boolean isSupportWallet;
	public boolean isFastpaySuccesWithCardBinded;
	public PricingMessageResponse mPricingMessageResponse;
	public OrderResponse mGetChargeListMsgResponse;

	private MyApplication() {
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
