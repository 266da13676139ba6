/*
 * Singleton that posts the phone as JSON to the account server from a background task, with a
 * digest of the body in the Body-Sign header. It maps the JSON reply to a code and text for the
 * caller's callback. Set phone before calling request; request copies it, so a later change does
 * not affect a task already started.
 */
package com.fentenix.account.channel.ipay;

import android.app.Activity;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.network.HttpConnectWrapper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 注册验证码: asks the account server to send an SMS code to the phone; the answer reaches
 * the callback on the main thread: 0 with the request id (decimal), else the server's code and
 * text, -99 when the server did not answer.
 */
public final class SmsCodeRequest {

	public interface Callback {
		void onResult(int code, String result);
	}

	private static final String TAG = "RegisterSmsCode";
	private static final String URL = "http://gateway.example:9988/smscode";
	private static final SmsCodeRequest instance = new SmsCodeRequest();

	/** The phone number the code goes to. */
	public String phone;

	public static SmsCodeRequest getInstance() {
		return instance;
	}

	public void request(Activity activity, final Callback callback) {
		final String phone = this.phone;
		new AbstractAsyncTask(new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(Object back) {
				JSONObject answer = (JSONObject) back;
				// work() returns null on any exception, including a reply that is not JSON, so
				// those cases also give -99.
				if (answer == null) {
					callback.onResult(-99, "网络异常，请稍后重试");
				} else if (answer.optInt("RetCode", -2) == 0) {
					callback.onResult(0, answer.optString("RequestID"));
				} else {
					// A missing RetCode counts as -2: {"ErrMsg":"x"} gives (-2, "x"), and a
					// missing ErrMsg gives an empty string.
					callback.onResult(answer.optInt("RetCode", -2), answer.optString("ErrMsg"));
				}
			}
		}) {
			@Override
			protected Object work() {
				try {
					String body = new JSONObject().put("Phone", phone).toString();
					Hashtable<String, String> headers = new Hashtable<String, String>();
					headers.put("Body-Sign", DesProxy.digest(body));
					return new JSONObject(new HttpConnectWrapper().httpPost(URL, body, headers, 2));
				} catch (Exception e) {
					Logger.info(TAG, e.toString());
					return null;
				}
			}
		}.execute();
	}
}
