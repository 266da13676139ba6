/*
 * Base callback that shows a non-cancelable loading dialog over the given Activity from
 * construction until onPayFinished or dismissDialog runs. With the no-arg constructor or a null
 * Activity no dialog exists and both methods do nothing. An override of onPayFinished that does
 * not call super leaves the dialog shown unless dismissDialog is called.
 */
package com.fentenix.pay.mobile.iapppaysecservice.callback;

import android.app.Activity;

import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.ui.dialog.LoadingDialog;

/**
 * 支付业务回调类
 * 
 * 
 */
public abstract class BasePayDialog implements PayCallback {

	private android.app.Activity activity = null;

	private LoadingDialog progressDialog = null;

	public BasePayDialog() {
		super();
	}

	/**
	 * 
	 * @param activity
	 *            显示进度框的Activity
	 * @param tip
	 *            进度框提示文字
	 */
	public BasePayDialog(Activity activity, String tip) {
		if (activity != null) {
			this.activity = activity;
			progressDialog = new LoadingDialog(this.activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessageText(tip);
			progressDialog.show();
		}
	}

	@Override
	public void onPayFinished(BaseResponse resultResponse) {
		// Dismissal is skipped once the Activity is finishing.
		if (activity != null && !activity.isFinishing()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	public void dismissDialog() {
		if (activity != null && !activity.isFinishing()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
