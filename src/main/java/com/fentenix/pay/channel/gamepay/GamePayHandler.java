/*
 * Stores the order in a static field and registers the callback with GamePayApplication, then
 * starts GamepayActivity. Both are set before the activity starts, so they are in place when the
 * card screen is built.
 */
package com.fentenix.pay.channel.gamepay;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * 点卡支付 (PayType 1 手机充值卡, 2 游戏点卡): keeps the order and opens the card screen, which
 * places it with the card; the result comes through GamePayApplication.
 */
public class GamePayHandler implements PayChannelInterface {

	static OrderBean orderBean;

	@Override
	public void startPay(OrderBean orderBean, PayCallback callback, Activity activity) {
		GamePayHandler.orderBean = orderBean;
		GamePayApplication.getInstance().setCallback(callback);
		activity.startActivity(new Intent(activity, GamepayActivity.class));
	}
}
