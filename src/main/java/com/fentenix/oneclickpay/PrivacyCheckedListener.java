/*
 * Re-evaluates the form whenever the privacy checkbox changes. Only when the box becomes checked
 * does it report a statistics event with the pay channel type.
 */
package com.fentenix.oneclickpay;

import android.widget.CompoundButton;

import java.util.HashMap;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

final class PrivacyCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final BaseUnbindCardActivity activity;

	PrivacyCheckedListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Runs for both states, so unchecking the box also updates the form.
		this.activity.refreshState();
		if (isChecked) {
			HashMap map = new HashMap();
			map.put("payChannelType", AppConfig.payChannelType + "");
			StatisticsReporter.reportEvent("22510",map);
			Logger.debug("statistics",
					"onclickpay -------------> [" + AppConfig.payChannelType + "] clickAgreeOCPPrivacy");
		}

	}
}
