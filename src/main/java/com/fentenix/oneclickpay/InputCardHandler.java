/*
 * Handles the messages posted while a card number is looked up on the input-card screen.
 * OneClickRequestSender posts arg1 2 before its request, which shows dialog 0. A result is then
 * expected as arg1 0 with a card type in arg2, or as arg1 1 with an error text. On success the
 * matching unbind-card screen opens with the lookup data; on error the text is toasted and a
 * statistics event is reported.
 */
package com.fentenix.oneclickpay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

import java.util.HashMap;

final class InputCardHandler extends Handler {
		final InputCardActivity activity;

	InputCardHandler(InputCardActivity inputCardActivity) {
		this.activity = inputCardActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what){
			case 0:
				if (msg.arg1 == 0) {
					try {
						activity.dismissDialog(0);
					} catch (Throwable localThrowable1) {
					}

					// arg2 picks the next screen: 2 opens LLUnbindCardActivity, 1, 5 or 6 open
					// SmsVerifyUnbindCardActivity, and 4 opens CommUnbindCardActivity. Any other
					// value leaves intent null, so the dialog closes and this screen stays open.
					Intent intent = null;
					if (msg.arg2 == 2) {
						intent = new Intent(activity, LLUnbindCardActivity.class);
					}
					else if ((msg.arg2 == 1) || (msg.arg2 == 5) || (msg.arg2 == 6)) {
						intent = new Intent(activity, SmsVerifyUnbindCardActivity.class);
					}
					else if (msg.arg2 == 4) {
						intent = new Intent(activity, CommUnbindCardActivity.class);
					}

					if (intent != null){
						// The original extras are copied first, then the order response, item
						// response and card number held by requestSender are added under fixed
						// keys.
						intent.putExtras(this.activity.getIntent());
						intent.putExtra("GetOrderMessageResponse", this.activity.requestSender.payOrder);
						intent.putExtra("GetItemsMessageResponse", this.activity.requestSender.payParams);
						intent.putExtra("CARD_NO", this.activity.requestSender.cardNo);

						activity.startActivity(intent);
						activity.finish();
					}
				}
				else if (msg.arg1 == 2)
					try {
						this.activity.showDialog(0);
					} catch (Throwable localThrowable2) {
					}
				else if (msg.arg1 == 1) {
					String str = (String) msg.obj;
					// An empty error text is replaced by a fixed retry message before it is
					// toasted and reported.
					if (TextUtils.isEmpty(str)) {
						str = "获取卡信息失败，请重试";
					}
					try {
						this.activity.dismissDialog(0);
					} catch (Throwable localThrowable3) {
					}
					Toast.makeText(this.activity, str, Toast.LENGTH_SHORT).show();
					HashMap<String,String> paramater = new HashMap<String, String>();
					paramater.put("payChannelType", AppConfig.payChannelType+"");
					paramater.put("error", str);
					StatisticsReporter.reportEvent("22505", paramater);
					Logger.debug("statistics",
							"onclickpay ------------->[" + AppConfig.payChannelType+"] error_clickPayByOneClickPay");
				}
				break;

		}
	}

}
