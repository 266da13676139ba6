/*
 * Handles the pay-result messages of the call-waiting screen on the UI thread. Messages with what
 * 0 come from startQuery and those with what 1 come from startOrderQuery in PayQueryManager. In
 * both, arg1 2 shows dialog 3, and the other arg1 values report an outcome. A what 0 outcome only
 * shows a toast, so the screen stays open. A what 1 outcome leads to the session ending and
 * PayUtil.mPayCallBack being told, either at once or through a dialog button.
 */
package com.fentenix.oneclickpay;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.fastpay.log.Logger;

final class CallWaitingHandler extends Handler {
	final CallWaitingActivity activity;
	CallWaitingHandler(CallWaitingActivity callWaitingActivity) {
		this.activity = callWaitingActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// Each dismissDialog call is wrapped in a catch-all block because
				// Activity.dismissDialog throws when dialog 3 was never shown.
				if (msg.arg1 == 2)
					try {
						activity.showDialog(3);
					} catch (Throwable localThrowable6) {
					}
					else if (msg.arg1 == 0) {
						try {
							 activity.dismissDialog(3);
						} catch (Throwable localThrowable7) {
						}
						Toast.makeText(activity,
								"订单支付成功，请点击已支付返回应用", Toast.LENGTH_LONG)
								.show();
					} else if (msg.arg1 == 98) {
						try {
							activity.dismissDialog(3);
						} catch (Throwable localThrowable8) {
						}
						Toast.makeText(activity, "订单正在处理中,请稍后", Toast.LENGTH_LONG)
								.show();
					} else if (msg.arg1 == -2) {
						try {
							activity.dismissDialog(3);
						} catch (Throwable localThrowable9) {
						}
						Toast.makeText(activity, "订单处理异常,请检查网络", Toast.LENGTH_LONG)
								.show();
					} else if (msg.arg1 == -1) {
						try {
						 activity.dismissDialog(3);
						} catch (Throwable localThrowable10) {
						}
						// For arg1 -1 the error text arrives in msg.obj rather than being fixed
						// here.
						Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
								.show();
					} else {
						try {
							activity.dismissDialog(3);
						} catch (Throwable localThrowable11) {
						}
						Toast.makeText(activity, "订单支付失败", Toast.LENGTH_LONG).show();
					}
					break;
			case 1:
				if (msg.arg1 == 2)
					try {
						activity.showDialog(3);
					} catch (Throwable localThrowable3) {
					}
					else if (msg.arg1 == 0) {
						try {
							activity.dismissDialog(3);
						} catch (Throwable localThrowable4) {
						}
						// endSession and finish are called before the success callback, so the
						// callback runs after the screen has been asked to close.
						activity.endSession();
						activity.finish();
						PayUtil.mPayCallBack.paysucess();
					} else if (msg.arg1 == -1) {
						// A failure from QueryStatusCallback.onFailure is shown in a
						// non-cancelable dialog, and the session ends only when its button runs
						// OrderErrorDialogListener.
						String str2 = (String) msg.obj;
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle("提示");
						builder.setCancelable(false);
						builder.setMessage(str2);
						builder.setPositiveButton("确定",
								new OrderErrorDialogListener(this, str2));
						builder.show();
					} else {
						// Any other arg1 lands here, including the -2 that
						// QueryStatusCallback.onCancel sends with a fixed text. The text is
						// toasted, the screen closes and a pay error is reported.
						String str = (String) msg.obj;
						try {
							activity.dismissDialog(3);
						} catch (Throwable localThrowable5) {
						}
						Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
						activity.endSession();
						activity.finish();
						Logger.error("CallWaitingActivity", "查询结果，失败");
						PayUtil.mPayCallBack.payfailed(
								PayUtil.ONEKEY_PAY_PAY_ERROR, (String) msg.obj);
					}
					break;
		}
	}
}
