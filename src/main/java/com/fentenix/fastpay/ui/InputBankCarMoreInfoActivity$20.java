package com.fentenix.fastpay.ui;

import android.text.TextUtils;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;

final class InputBankCarMoreInfoActivity$20 implements DateSelectedCallback {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$20(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void onDateSelected(String year, String month) {
		DebugLogger.log("year:" + year);

		DebugLogger.log("month:" + month);

		// A year is accepted only with four characters. A month needs two, otherwise the previous
		// month stays.
		if ((year != null) && (year.length() == 4)) {
			this.this$0.year = year;
			if ((month != null) && (month.length() == 2)) {
				this.this$0.month = month;
			}

			// A four-character year always leaves two characters, so only the month can fail here.
			// Month "05" gives "05/" plus the year's last two characters.
			if ((!TextUtils.isEmpty(this.this$0.year.substring(2))) && (!TextUtils.isEmpty(this.this$0.month))) {
				this.this$0.expiryInput.getEditTextInput().setText(this.this$0.month + "/"
						+ this.this$0.year.substring(2));
			}

			InputBankCarMoreInfoActivity.updateConfirmButton(this.this$0);
		}
	}

}
