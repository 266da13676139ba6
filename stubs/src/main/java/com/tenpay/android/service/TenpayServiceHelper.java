/*
 * Stand-in for the Tenpay SDK's TenpayServiceHelper (it hands a payment to the Tenpay service
 * app), not the real SDK: the service counts as installed when the package
 * com.tenpay.android.service is, and pay answers "user cancelled" (statusCode 66200003) unless a
 * test's own call (payNext) says the next payment is made.
 */
package com.tenpay.android.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import java.util.HashMap;

public class TenpayServiceHelper {

	private static boolean paid;
	private final Context context;

	public TenpayServiceHelper(Context context) {
		this.context = context;
	}

	/** A test's own call: the next payment is made. */
	public static synchronized void payNext() {
		paid = true;
	}

	public boolean isTenpayServiceInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.tenpay.android.service", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The real helper offers the service's installer; there is none here. */
	public void installTenpayService() {
	}

	/** Answers on handler with message what: a JSON text {statusCode, info, result}. */
	public void pay(HashMap<String, String> params, Handler handler, int what) {
		boolean made;
		synchronized (TenpayServiceHelper.class) {
			made = paid && params.get("token_id") != null && params.get("bargainor_id") != null;
			paid = false;
		}
		JSONObject answer = new JSONObject();
		try {
			answer.put("statusCode", made ? "0" : "66200003");
			answer.put("info", made ? "" : "用户取消");
			answer.put("result", made ? "0" : "");
		} catch (Exception e) {
			// a JSONObject takes these values
		}
		handler.sendMessage(Message.obtain(handler, what, answer.toString()));
	}
}
