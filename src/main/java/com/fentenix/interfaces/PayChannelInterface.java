/*
 * What each pay channel implements: given the order, its callback and the host activity, it places
 * the order and reports the outcome through PayCallback.
 */
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;

/**
 * 支付渠道: places the order and pays it through the channel; the result reaches the callback.
 */
public interface PayChannelInterface {

	void startPay(OrderBean orderBean, PayCallback callback, Activity activity);
}
