package com.fentenix.quickpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fentenix.OneKeyPayFlow;
import com.fentenix.fastpay.BankCardInfo;
import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivity;

/**
 * 一键支付: pays the order's token on the one-click pay screens. A pay param that names a card
 * (CardNo) first asks for the card's details (InputBankCarMoreInfoActivity).
 */
public final class FastPay {

	public static void pay(Activity activity, String tokenId, String payParam, FastPayCallback callback) {
		// The flow is stored in the static current slot before branching, so it is in place
		// whichever branch runs.
		OneKeyPayFlow.current = new OneKeyPayFlow(activity, tokenId, callback);
		// A pay param without a card number skips the details screen and pays at once with an
		// empty Intent that carries no extras.
		if (TextUtils.isEmpty(BankCardInfo.parse(payParam).getCardNo())) {
			OneKeyPayFlow.current.pay(new Intent());
			return;
		}
		Intent intent = new Intent(activity, InputBankCarMoreInfoActivity.class);
		// The details screen receives the oneKeyPay flag and the pay param as extras.
		intent.putExtra("oneKeyPay", true);
		intent.putExtra("payParam", payParam);
		activity.startActivity(intent);
	}
}
