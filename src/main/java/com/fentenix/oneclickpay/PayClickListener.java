/*
 * Click handler for the pay button on the SMS verify screen. It shows progress dialog 1000, sends
 * the typed code in a pay-check request, and records a statistics event tagged with the current
 * payChannelType. PayTaskCallback handles the outcome and closes the same dialog.
 */
package com.fentenix.oneclickpay;

import android.view.View;
import android.view.View.OnClickListener;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.request.PayCheckMessageRequest;
import com.fentenix.fastpay.task.command.PayCheckTask;

import java.util.HashMap;

final class PayClickListener implements OnClickListener {
	final SmsVerifyActivity activity;

	PayClickListener(SmsVerifyActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {// 点击支付

		activity.prepareSubmit();
		// Any error from showing the dialog is swallowed, so the request is still sent.
		try {
			activity.showDialog(1000);
		} catch (Throwable e) {
		}

		String verifyCode = activity.codeInput.getText().toString();

		PayCheckMessageRequest request = new PayCheckMessageRequest(verifyCode);
		PayCheckTask.checkPay(activity.getApplicationContext(),
				"http://gateway.example:9988/one_click_pay", request, new PayTaskCallback(this));

		HashMap params = new HashMap();
		params.put("payChannelType", AppConfig.payChannelType + "");
		StatisticsReporter.reportEvent("22521", params);
		Logger.debug("statistics", "onclickpay -------------> ["
				+ AppConfig.payChannelType + "] clickPay");
	}
}
