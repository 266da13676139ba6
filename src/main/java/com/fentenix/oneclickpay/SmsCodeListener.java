/*
 * Checks an incoming SMS verification message against the current order and, on a match, posts its
 * code to the activity's handler as what 11111 so the code field gets filled. A match needs both
 * the formatted order amount and the last four digits of the card number to equal the values read
 * from the SMS.
 */
package com.fentenix.oneclickpay;

import android.os.Message;
import android.text.TextUtils;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.util.SmsCallback;

import java.util.Locale;

/**
 * 短信验证监听处理
 */
final class SmsCodeListener implements SmsCallback{

	final LLUnbindCardActivity activity;
	SmsCodeListener(LLUnbindCardActivity activity){
		this.activity = activity;
	}

	@Override
	public void onSmsCodeReceived(String code, String accountNum,
			String moneyNum) {
		int mOrderPrice = activity.payTask.orderInfo.amount;
		// The amount is in cents: 1234 gives "12.34" and 500 gives "5.00", and this text must
		// equal moneyNum exactly.
		String mOrderPriceStr = String.format(Locale.US, "%2.2f", mOrderPrice/100f);

		String mCardNumber = activity.payTask.cardNo;
		// With no saved card number, no code is forwarded.
		if(!TextUtils.isEmpty(mCardNumber)){
			//银行卡尾号需与短信中的一致
			String Ltail = mCardNumber.substring(mCardNumber.length()-4, mCardNumber.length());//尾号
			if(!TextUtils.isEmpty(mOrderPriceStr) && mOrderPriceStr.equals(moneyNum)  && Ltail.equals(accountNum)){
				Message msg = new Message();
				msg.what = 11111;
				msg.obj = code;
				activity.handler.sendMessage(msg);
			}
		}
		
	}

	@Override
	public void onPermissionResult(boolean permission) {
		if(permission){
			Logger.info("LLUnbindCardActivity", "have recive sms permission");
		}else{
			Logger.info("LLUnbindCardActivity", "no recive sms permission");
		}
		
	}

}
