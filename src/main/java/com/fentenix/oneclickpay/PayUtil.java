/*
 * pay stores the callback in a static field, then starts SplashActivity with the caller's card
 * extras and the pay parameter.
 */
package com.fentenix.oneclickpay;

import android.app.Activity;
import android.content.Intent;

/**
 * 一键支付入口: starts the one-click pay screens with the order token; every screen reports the
 * result through mPayCallBack. The card details already typed (extras CardNo, UserName,
 * TimeAvailable, CVN2, PhoneNum) go from screen to screen and fill the fields that ask for them.
 */
public final class PayUtil {

	public static final int ONEKEY_PAY_PAY_ERROR = 1;
	public static final int ONEKEY_PAY_ORDER_ERROR = 2;
	public static final int ONEKEY_PAY_QUERY_PAY_ERROR = 3;

	/**
	 * Static and shared by all callers: each pay call replaces it, so only the latest caller's
	 * callback is kept.
	 */
	public static IPayCallBack mPayCallBack;

	/** The group id tags the statistics events of this payment. */
	public void setGroupID(String groupId) {
		// Also static, so the value holds across every PayUtil instance.
		StatisticsReporter.statAppKey = groupId;
	}

	public void pay(Activity activity, String payParam, IPayCallBack callBack) {
		pay(activity, payParam, callBack, new Intent());
	}

	public void pay(Activity activity, String payParam, IPayCallBack callBack, Intent cardDetails) {
		mPayCallBack = callBack;
		Intent intent = new Intent(activity, SplashActivity.class);
		intent.putExtras(cardDetails);
		// Added after the copied extras, so any payData inside cardDetails is overwritten.
		intent.putExtra("payData", payParam);
		activity.startActivity(intent);
	}
}
