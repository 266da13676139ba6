/*
 * Hosts the payment screens inside a container view. It starts with a PayHubView and switches
 * screens in response to messages sent to its Handler. Each handled message code pushes the
 * current screen, builds a new page from the message's arg1, obj or data, and swaps it into the
 * container. The newest host is also kept in a static field, so pages can reach it without holding
 * a reference.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.ui.view.ViewHolder;

public class PayPageHost extends ScreenNavigator {
	private static final String TAG = PayPageHost.class.getSimpleName();
	/**
	 * Created together with the host, so it is bound to the Looper of the thread that builds the
	 * host, and messages are handled on that thread.
	 */
	private Handler mHandler = new PageHandler();
	private static PayPageHost sInstance = null;

	public PayController mCallback;

	public PayPageHost(Activity activity, ViewGroup container) {
		super(activity, container);
		// Each new host replaces the static one, so getInstance returns the most recently built
		// host, or null before any is built.
		sInstance = this;
	}

	public static PayPageHost getInstance() {
		return sInstance;
	}

	/**
	 * Stores the callback and then renders; each call builds and adds another hub view.
	 */
	public final void setCallback(PayController callback) {
		this.mCallback = callback;
		render();
	}

	public final void postMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public final Handler getHandler() {
		return mHandler;
	}

	/**
	 * Adds the hub to the container without removing views already there, and makes it the current
	 * screen with the hub as its listener.
	 */
	@Override
	protected final void render() {
		PayHubView hub = new PayHubView(activity);
		currentScreen = new ViewHolder(hub, "");
		currentScreen.setListener(hub);
		this.container.addView(currentScreen.view);
	}

	@Override
	public final boolean back() {
		return super.back();
	}

	public final class PageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			// Each known code calls pushCurrent before currentScreen is reassigned, so that call
			// still sees the screen being left. Code 3 opens the charge page, 7 the account page,
			// 5 the card payment page, 6 the about page and 8 the service center.
			switch (msg.what) {
			case 3:
				pushCurrent();
				PayMethod payMethod = (PayMethod) msg.obj;
				// The fromAccount flag is true when arg1 equals ChannelPay.FLAG_NOT_SET.
				ChargeView charge = new ChargeView(activity, PayPageHost.this,
						msg.arg1 == ChannelPay.FLAG_NOT_SET, payMethod);
				currentScreen = new ViewHolder(charge);
				break;
			case 7:
				pushCurrent();
				AccountView accountView = new AccountView(activity, msg.arg1,
						(PayMethod) msg.obj);
				currentScreen = new ViewHolder(accountView);
				currentScreen.setListener(accountView);
				break;
			case 5:
				pushCurrent();
				PayMethod cardMethod = (PayMethod) msg.obj;
				final boolean isCharge = (msg.arg1 == ChannelPay.FLAG_NOT_SET);
				// The array under "account_view_param" holds {isFromPay, isFromAccount}; with no
				// Bundle or no array, both stay false.
				Bundle data = msg.getData();
				boolean[] viewParams = { false, false };
				if (data != null) {
					viewParams = data
							.getBooleanArray("account_view_param");
				}
				boolean isFromPay = (viewParams == null ? false : viewParams[0]);
				boolean isFromAccount = (viewParams == null ? false : viewParams[1]);
				CardPayView cardPay = new CardPayView(activity, cardMethod, isCharge,
						isFromPay, isFromAccount);
				currentScreen = new ViewHolder(cardPay);
				break;
			case 6:
				pushCurrent();
				AboutView about = new AboutView(activity);
				currentScreen = new ViewHolder(about);
				break;
			case 8:
				pushCurrent();
				ServiceCenterView serviceCenter = new ServiceCenterView(activity);
				currentScreen = new ViewHolder(serviceCenter);
				break;
			default:
				break;
			}
			// Runs for every message; for an unknown code it re-adds the unchanged current screen.
			container.removeAllViews();
			container.addView(currentScreen.view);
		}
	}
}
