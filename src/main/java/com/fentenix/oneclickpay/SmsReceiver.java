/*
 * Listens for SMS-received broadcasts and checks whether a message came from a sender number in
 * the activity's smsInfo.smsCheckCodeSources. If it did, it extracts a six-character code from the
 * body and posts it to the activity's handler with what set to 1.
 */
package com.fentenix.oneclickpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.fentenix.fastpay.log.Logger;

final class SmsReceiver extends BroadcastReceiver {
	final SmsVerifyActivity activity;

	SmsReceiver(SmsVerifyActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		Logger.debug(SmsVerifyActivity.TAG,
				(new StringBuilder("action:")).append(
						intent.getAction()).toString());
		String action = intent.getAction();
		// Any other broadcast action is dropped; the action match ignores case.
		if (!"android.provider.Telephony.SMS_RECEIVED"
				.equalsIgnoreCase(action)) {
			return;
		}
		Logger.debug(SmsVerifyActivity.TAG, "SmsBroadcastReceiver");
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Object objs[] = (Object[]) bundle
					.get("pdus");
			SmsMessage smsMessageArr[] = new SmsMessage[objs.length];
			for (int i = 0; i < objs.length; i++) {
				smsMessageArr[i] = SmsMessage
						.createFromPdu((byte[]) objs[i]);
			}
			String smsBody = "";
			// PDUs are checked in order and each one counts as a separate message. The first whose
			// sender equals a configured source, ignoring case, supplies the trimmed body and ends
			// the scan.
			for (int k = 0; k < smsMessageArr.length; k++) {
				SmsMessage message = smsMessageArr[k];
				String sourceNumber = message
						.getDisplayOriginatingAddress();
				String senders[] = activity.smsInfo.smsCheckCodeSources;
				for (int i = 0; i < senders.length; i++) {
					String number = senders[i];
					Logger.debug(SmsVerifyActivity.TAG, number);
					if (number
							.equalsIgnoreCase(sourceNumber)) {
						smsBody = message.getDisplayMessageBody()
								.trim();
						break;
					}
				}
				if (!smsBody.equalsIgnoreCase("")) {
					break;
				}
			}

			Logger.debug(SmsVerifyActivity.TAG, "smsBody length:" + smsBody.length());
			// This happens when no PDU matched a configured sender or the matching body was blank.
			if (TextUtils.isEmpty(smsBody)) {
				return;
			}
			// the code sits between the first ':' and the first ',' (none when they are missing)
			int start = smsBody.indexOf(":") + 1;
			int end = smsBody.indexOf(",");
			// For "code:123456,ok", start is 5 and end is 11, giving "123456". A comma before the
			// colon makes end smaller than start, so the code is empty.
			String code = end >= start ? smsBody.substring(start, end) : "";

			Logger.debug(SmsVerifyActivity.TAG, "code length:" + code.length());
			// A code of any other length is discarded without notifying the activity.
			if (!TextUtils.isEmpty(code)
					&& 6 == code.length()) {
				Message msg = activity.handler.obtainMessage();
				msg.what = 1;
				msg.obj = code;
				activity.handler.sendMessage(msg);
			}
		}
	}
}
