/*
 * Main-thread handler for SmsVerifyActivity with three message kinds. what 0 is a countdown tick
 * from CountdownRunnable, what 1 delivers a received SMS code, and what 2 is the payment-result
 * query outcome from PayQueryCallback. Ticks rewrite the get-code button label, and a delivered
 * code fills the input and unlocks submit. Query results end the screen with success, with an
 * error alert, or with a toast and a query-error failure.
 */
package com.fentenix.oneclickpay;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.resource.ResourceHelper;

import java.util.HashMap;

final class VerifyHandler extends Handler {
	final SmsVerifyActivity activity;

	VerifyHandler(SmsVerifyActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The get_verify_code string resource is formatted with the current countdown value as
			// its argument.
			activity.getCodeButton.setText(activity.getString(
					ResourceHelper.getStringId(activity, "get_verify_code"),
					activity.countdown));
			// Only an exact zero triggers onCountdownFinished; the check runs on each tick after
			// the label is updated.
			if (activity.countdown == 0) {
				activity.onCountdownFinished();
			}
			return;
		case 1:
			String codeReceived = (String) msg.obj;
			activity.codeInput.setText(codeReceived);
			activity.submitButton.setEnabled(true);
			// Marks the code as delivered; VerifyCodeWatcher reports the manual-entry event only
			// while this is false.
			activity.codeReceived = true;
			return;
		case 2:
			// arg1 2 falls through without action.
			if (msg.arg1 != 2) {
				if (msg.arg1 == 0) {
					
					HashMap params = new HashMap();
					params.put("payChannelType", AppConfig.payChannelType
							+ "");
					StatisticsReporter.reportEvent("22511", params);
					Logger.debug("statistics",
							"onclickpay -------------> ["
									+ AppConfig.payChannelType
									+ "] OCPPaySuccess");
					
					try {
						activity.dismissDialog(1000);
					} catch (Throwable e) {
					}
					activity.endSession();
					activity.finish();

					PayUtil.mPayCallBack.paysucess();
				} else if (msg.arg1 == -1) {
					try {
						activity.dismissDialog(1000);
					} catch (Throwable e) {
					}
					String msgLogin = (String) msg.obj;
					AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							activity);
					builder.setTitle("提示");
					builder.setMessage(msgLogin);
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new PayErrorDialogListener(this, msgLogin));
					builder.show();
					
					HashMap params = new HashMap();
					params.put("error", (String) msg.obj + "");
					params.put("payChannelType", AppConfig.payChannelType
							+ "");
					StatisticsReporter.reportEvent("22528", params);
					Logger.debug("statistics",
							"onclickpay -------------> ["
									+ AppConfig.payChannelType
									+ "] error_clickPayByOCP3");

					return;
				} else {
					HashMap params = new HashMap();
					params.put("error", (String) msg.obj + "");
					params.put("payChannelType", AppConfig.payChannelType
							+ "");
					StatisticsReporter.reportEvent("22528", params);
					Logger.debug("statistics",
							"onclickpay -------------> ["
									+ AppConfig.payChannelType
									+ "] error_clickPayByOCP3");

					try {
						activity.dismissDialog(1000);
					} catch (Throwable e) {
					}
					if (!TextUtils.isEmpty((String) msg.obj)) {
						Toast.makeText(activity, (String) msg.obj,
								Toast.LENGTH_LONG).show();
					}

					activity.endSession();
					activity.finish();

					PayUtil.mPayCallBack.payfailed(
							PayUtil.ONEKEY_PAY_QUERY_PAY_ERROR,
							"取消查询请求");
				}
				
			}
			return;
		default:
			return;
		}

	}

}
