/*
 * Builds the card screen from the order: the account type comes from the channel's PayType and the
 * amount from the static order. On pay, the card number and password go into the order, OnOrder
 * places it, and its result is posted to the handler before the activity finishes.
 */
package com.fentenix.pay.channel.gamepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.ui.CardPayView;
import com.fentenix.ui.dialog.TitleBar;

/**
 * 无卡支付页: the cashier's card pay screen (CardPayView in pay mode) for the order GamePayHandler
 * keeps, PayType 1 as the phone recharge cards (account type 2), 2 as the game cards (8), priced
 * at the order's price. Pay places the order with the card and hands the OrderMsgResponse to the
 * handler, then the screen closes; the title's back button leaves as the back key does.
 */
public class Nocard_pay extends CardPayView {

	private final Activity activity;
	private final OrderBean orderBean;
	private final Handler handler;

	public Nocard_pay(final Activity activity, OrderBean orderBean, Handler handler) {
		// payMethod is static because it runs before the super constructor returns, when no
		// instance field is set yet.
		super(activity, payMethod(orderBean), false, true, false);
		this.activity = activity;
		this.orderBean = orderBean;
		this.handler = handler;
		new TitleBar(activity, findViewById(ResourceHelper.getId(activity, "v_title_aipay")))
				.setLeftButton(new OnClickListener() {
					public void onClick(View v) {
						activity.onBackPressed();
					}
				});
	}

	private static PayMethod payMethod(OrderBean orderBean) {
		PayMethod method = new PayMethod();
		// PayType 1 gives 2; any other PayType, not only 2, gives 8.
		method.accountType = orderBean.getPayChannel().PayType == 1 ? 2 : 8;
		method.accountDesc = method.accountType == 2 ? "手机充值卡支付" : "游戏点卡支付";
		return method;
	}

	/** Called while CardPayView builds, before this class's fields are set. */
	@Override
	protected int payAmount() {
		// Reads the static GamePayHandler.orderBean because this.orderBean is still null here, so
		// that field must be set before this view is constructed.
		return GamePayHandler.orderBean.getPrice();
	}

	@Override
	protected void startPayment(String payChannel, int amount, String cardNo, String pwd) {
		orderBean.setCard(cardNo, pwd);
		new OnOrder().onOrder(activity, orderBean, new AbstractAsyncTask.Callback() {
			public void onCallback(Object back) {
				// The OnOrder result is posted as obj with what 0.
				handler.sendMessage(Message.obtain(handler, 0, back));
				activity.finish();
			}
		});
	}
}
