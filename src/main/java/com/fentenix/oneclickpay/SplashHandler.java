/*
 * Drives SplashActivity from pay-task messages. Progress messages (arg1 2) show dialog 2 and then
 * either open CallWaitingActivity or start a one-click session. what 0 also carries the final
 * result, what 1 moves on to card entry with the order info, and what 3 and 4 move on to SMS
 * verification. Every path that closes the flow ends the session and finishes the activity around
 * its call to PayUtil's callback.
 */
package com.fentenix.oneclickpay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.response.PayMessageResponse;

final class SplashHandler extends Handler {
	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// For what 2, any arg1 other than 2 is ignored.
			if (msg.arg1 == 2) {
				try {
					activity.showDialog(2);
				} catch (Throwable e) {
				}
				Logger.debug("SplashActivity", "开始易联的查询");
				Intent intent = new Intent(activity,
						CallWaitingActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			return;
		case 0:
			if (msg.arg1 == 2) {
				try {
					activity.showDialog(2);
				} catch (Throwable e) {
				}
				Logger.debug("SplashActivity", "开始一键支付");
				activity.payTask.createSession(activity, activity.payData);
				return;
			} else {
				// arg1 0 is success and 3 is a user cancel. Any other value, such as -1, is an
				// error with its code in arg2 and its text in obj.
				if (msg.arg1 == 0) {
					activity.endSession();
					activity.finish();

					PayUtil.mPayCallBack.paysucess();

				} else if (msg.arg1 == 3) {
					
					activity.endSession();
					activity.finish();

					PayUtil.mPayCallBack.paycancel();
					return;
				} else {
					int errorcode = msg.arg2;
					String errmsg = (String) msg.obj;

					AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							activity);
					builder.setTitle("一键支付提示");
					// The alert can only be closed by its button, whose listener ends the session
					// and reports the failure.
					builder.setCancelable(false);
					builder.setMessage(errmsg);
					builder.setPositiveButton("确定",
							new SplashDialogListener(this, errorcode,
									errmsg));
					builder.show();
				}
				return;
			}
		case 1:
			try {
				activity.dismissDialog(2);
			} catch (Throwable e) {
			}
			GetOrderMessageResponse orderResponse = activity.payTask.orderInfo;
			Intent intent1 = new Intent(activity, InputCardActivity.class);
			// Copies the splash intent's extras so the card entry screen gets the same input, then
			// adds the order response.
			intent1.putExtras(activity.getIntent());
			intent1.putExtra("GetOrderMessageResponse", orderResponse);
			activity.startActivity(intent1);
			activity.finish();
			return;
		case 3:
		case 4:
			PayMessageResponse bindMessage = (PayMessageResponse) msg.obj;
			Intent intent2 = new Intent(activity, SmsVerifyActivity.class);
			intent2.putExtra("verify_info", bindMessage);
			activity.startActivity(intent2);
			activity.finish();
			return;
		}
	}
}
