/*
 * Stand-in for the UnionPay SDK's UPPayAssistEx, not the real SDK: startPayByJAR opens the given
 * pay activity (the stand-in com.unionpay.uppay.PayActivity) for a result under request code 10,
 * as the SDK does; the activity answers in the extra "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
