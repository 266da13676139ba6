/*
 * Click listener for the agreement link: it logs and reports a statistics event tagged with the
 * current AppConfig.payChannelType, then opens AgreementActivity.
 */
package com.fentenix.oneclickpay;

import android.content.Intent;
import android.view.View;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

import java.util.HashMap;

final class OpenAgreementListener implements View.OnClickListener {
	final  BaseUnbindCardActivity activity;
	OpenAgreementListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}
	
	@Override
	public void onClick(View arg0) {
		Logger.debug("BaseUnbindCardActivity", "22510");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("payChannelType", AppConfig.payChannelType + "");
		StatisticsReporter.reportEvent("22510", map);
		Logger.debug(
				"statistics",
				"onclickpay -------------> [" + AppConfig.payChannelType
						+ "] clickAgreeOCPPrivacy");
		// The current screen is not finished, so leaving AgreementActivity returns to it.
		Intent intent = new Intent(activity, AgreementActivity.class);
		activity.startActivity(intent);
	}

}
