/*
 * Ends a one-key pay exactly once. The static current holds the running flow, and every outcome
 * goes through end(), which acts only when current is this flow and then clears it, so later
 * results are dropped. pay() opens the one-click screens with this object as their IPayCallBack.
 */
package com.fentenix;

import android.app.Activity;
import android.content.Intent;

import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.oneclickpay.IPayCallBack;
import com.fentenix.oneclickpay.PayUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

/**
 * 一键支付流程: the one-key pay that FastPay runs (current while it runs). pay() goes on with the
 * one-click pay screens for its token, handing them the card details typed so far (the extras of
 * InputBankCarMoreInfoActivity); their result, or cancel() when the user leaves, ends it and reaches the
 * FastPayCallback once.
 */
public final class OneKeyPayFlow implements IPayCallBack {

	public static OneKeyPayFlow current;

	private final Activity activity;
	private final String tokenId;
	private final FastPayCallback callback;

	public OneKeyPayFlow(Activity activity, String tokenId, FastPayCallback callback) {
		this.activity = activity;
		this.tokenId = tokenId;
		this.callback = callback;
	}

	public void pay(Intent cardDetails) {
		PayUtil payAction = new PayUtil();
		payAction.setGroupID(ReportTracker.getSessionId());
		payAction.pay(activity, tokenId, this, cardDetails);
	}

	/** 取消: the user left the one-key pay. */
	public void cancel() {
		if (end()) {
			callback.onCancel();
		}
	}

	public void paysucess() {
		if (end()) {
			callback.onSuccess();
		}
	}

	/**
	 * reason and error are not passed on; the callback learns only that the pay failed.
	 */
	public void payfailed(int reason, String error) {
		if (end()) {
			callback.onFail();
		}
	}

	public void paycancel() {
		cancel();
	}

	/**
	 * Example: after paysucess, current is null, so a later paycancel finds current != this and
	 * the callback is not called again. A flow never assigned to current never reports.
	 */
	private boolean end() {
		if (current != this) {
			return false;
		}
		current = null;
		return true;
	}
}
