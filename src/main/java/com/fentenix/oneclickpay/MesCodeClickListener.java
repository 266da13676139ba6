/*
 * Requests an SMS code for the entered phone number and reports a statistics event tagged with the
 * current pay channel type.
 */
package com.fentenix.oneclickpay;

import android.view.View;

import java.util.HashMap;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

final class MesCodeClickListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;

	MesCodeClickListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		String phone = this.activity.phoneInput.getText().toString();
		// When the check fails, no code is sent and no event is recorded; any user feedback is
		// left to checkPhoneNumber.
		if (this.activity.checkPhoneNumber(phone)) {
			this.activity.payTask.sendSmsCode(phone);
			HashMap map = new HashMap();
			map.put("payChannelType", AppConfig.payChannelType + "");
			StatisticsReporter.reportEvent("22509", map);
			Logger.debug("statistics",
					"onclickpay -------------> [" + AppConfig.payChannelType + "] clickGetMesCode");
		}

	}
}
