/*
 * Enables the submit button once the code field holds at least six characters and disables it
 * below that. While the code was not filled in automatically, every change at six or more
 * characters also records a manual-entry statistics event. Dropping below six clears codeReceived,
 * so a later full code counts as manual again.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

import java.util.HashMap;

final class VerifyCodeWatcher implements TextWatcher {
	final SmsVerifyActivity activity;

	VerifyCodeWatcher(SmsVerifyActivity activity) {
		this.activity = activity;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable s) {
		if (s.length() >= 6) {
			activity.submitButton.setEnabled(true);

			if (activity.codeReceived == false) {
				// 手工获取验证码
				HashMap params = new HashMap();
				params.put("payChannelType", AppConfig.payChannelType + "");
				StatisticsReporter.reportEvent("22526", params);
				Logger.debug("statistics", "onclickpay -------------> ["
						+ AppConfig.payChannelType + "] handGetMsCode");
			}

		} else {
			activity.codeReceived = false;
			activity.submitButton.setEnabled(false);
		}
	}
}
