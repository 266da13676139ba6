/*
 * Click listener for the next button of the card-number screen.
 */
package com.fentenix.oneclickpay;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.fentenix.fastpay.log.Logger;

import java.util.HashMap;

final class NextStepClickListener implements View.OnClickListener {
	final InputCardActivity activity;
	NextStepClickListener(InputCardActivity inputCardActivity) {
		this.activity = inputCardActivity;
	}

	@Override
	public void onClick(View v) {
		// Spaces are stripped first, so a number typed in groups is sent as one string, and input
		// made only of spaces counts as empty and gets a toast. Otherwise the lookup starts and a
		// statistics event with no parameters is reported.
		String inputCardNo = this.activity.cardNoInput.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(inputCardNo)) {
			Toast.makeText(activity, "卡号不能为空", Toast.LENGTH_LONG).show();
		} else {
			activity.requestSender.sendOneClickRequest(inputCardNo);
			HashMap<String, String> paramater = new HashMap<String, String>();
			StatisticsReporter.reportEvent("22504", paramater);
			Logger.info("statistics","onclickpay -------------> clickNextToOneClickPay");
		}

	}

}
