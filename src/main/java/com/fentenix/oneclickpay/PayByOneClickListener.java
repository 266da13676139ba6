/*
 * Click listener for the pay button: when canPay allows it, payment starts and a statistics event
 * tagged with AppConfig.payChannelType is reported; otherwise the click does nothing here.
 */
package com.fentenix.oneclickpay;

import android.view.View;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

import java.util.HashMap;

final class PayByOneClickListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;
	PayByOneClickListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}
	
	@Override
	public void onClick(View v) {
		if (BaseUnbindCardActivity.canPay(activity)) {
			BaseUnbindCardActivity.startPay(activity);
			HashMap<String, String> paramater = new HashMap<String, String>();
			// The event is built only after startPay returns, so it is sent only for clicks that
			// passed the check.
			paramater.put("payChannelType",AppConfig.payChannelType + "");
			StatisticsReporter
					.reportEvent("22506", paramater);
			Logger.debug("statistics",
					"onclickpay ------------->[" + AppConfig.payChannelType
							+ "] clickPayByOneClickPay");
		}
	}

}
