/*
 * Reacts to CardBindTask's messages on the card-binding SMS screen in two stages. what 2 covers
 * the bind request: arg1 2 shows progress dialog 3, 0 starts the result query, and anything else
 * shows a failure alert. what 3 covers that query: 0 reports success, -1 shows an error alert, and
 * other values except 2 end the flow as a query error. what 4 moves on to SMS verification with
 * the bind response. Each failure path also records a statistics event with the error text and
 * payChannelType.
 */
package com.fentenix.oneclickpay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.PayMessageResponse;

import java.util.HashMap;

final class UnbindHandler extends Handler {
	final SmsVerifyUnbindCardActivity activity;

	UnbindHandler(SmsVerifyUnbindCardActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			if (msg.arg1 == 2) {
				try {
					activity.showDialog(3);
				} catch (Throwable e) {
				}
				return;
			}
			if (msg.arg1 == 0) {
				// The progress dialog stays open here; the query's what 3 result closes it.
				activity.cardBindTask.queryPayResult(activity);
				return;
			} else {
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity);
				// arg2 is not read here, so only the text reaches the user and the callback.
				String msgLogin = (String) msg.obj;
				builder.setTitle("提示");
				builder.setMessage(msgLogin);
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new UnbindFailDialogListener(this, msgLogin));
				builder.show();
				
				HashMap params = new HashMap();
				// Appending an empty string turns a null message into the text "null" instead of
				// storing null.
				params.put("error", (String) msg.obj + "");
				params.put("payChannelType", AppConfig.payChannelType
						+ "");
				StatisticsReporter.reportEvent("22512", params);
				Logger.debug("statistics",
						"onclickpay -------------> ["
								+ AppConfig.payChannelType
								+ "] OCPPayFail");
			}

			return;
		case 3:
			// arg1 2 is the query-started notice from queryPayResult and needs no action here.
			if (msg.arg1 != 2) {
				

				if (msg.arg1 == 0) {
					
					HashMap params = new HashMap();
					params.put("payChannelType", AppConfig.payChannelType
							+ "");
					StatisticsReporter.reportEvent("22511", params);
					Logger.debug("statistics",
							"onclickpay -------------> ["
									+ AppConfig.payChannelType
									+ "] OCPPaySuccess");
					
					try {
						activity.dismissDialog(3);
					} catch (Throwable e) {
					}
					activity.endSession();
					activity.finish();
					PayUtil.mPayCallBack.paysucess();
				} else if (msg.arg1 == -1) {
					try {
						activity.dismissDialog(3);
					} catch (Throwable e) {
					}
					String msgLogin = (String) msg.obj;
					AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							activity);
					builder.setTitle("提示");
					builder.setMessage(msgLogin);
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new UnbindErrorDialogListener(this, msgLogin));
					builder.show();
					
					HashMap params = new HashMap();
					params.put("error", (String) msg.obj);
					params.put("payChannelType", AppConfig.payChannelType
							+ "");
					StatisticsReporter.reportEvent("22512", params);
					Logger.debug("statistics",
							"onclickpay -------------> ["
									+ AppConfig.payChannelType
									+ "] OCPPayFail");
					
					return;
				} else {
					try {
						activity.dismissDialog(3);
					} catch (Throwable e) {
					}
					Toast.makeText(activity, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					
					activity.endSession();
					activity.finish();

					PayUtil.mPayCallBack.payfailed(
							PayUtil.ONEKEY_PAY_QUERY_PAY_ERROR,
							"取消查询请求");
					
					HashMap params = new HashMap();
					params.put("error", (String) msg.obj + "");
					params.put("payChannelType", AppConfig.payChannelType
							+ "");
					StatisticsReporter.reportEvent("22512", params);
					Logger.debug("statistics",
							"onclickpay -------------> ["
									+ AppConfig.payChannelType
									+ "] OCPPayFail");
				}
			}
			return;
		case 4:
			// Sent by BindResponseCallback when the server requires an SMS code; the response is
			// passed on as the verify_info extra and this screen closes.
			PayMessageResponse respMessage = (PayMessageResponse) msg.obj;
			Intent intent = new Intent(activity, SmsVerifyActivity.class);
			intent.putExtra("verify_info", respMessage);

			activity.startActivity(intent);
			activity.finish();
			return;
		}
	}

}
