/*
 * Connects the SMS verification dialog back to a YintongPay. A verified code resumes payment
 * through its paymentHandler with the stored cardInfo. Cancelling closes the dialog and reports
 * cancel to the listener.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.ui.SmsVerifyListener;

/**
 * 连连短信验证接口
 * 
 * 
 */
final class SmsVerifyCallback implements SmsVerifyListener
{

	final YintongPay yintongPay;

	SmsVerifyCallback(YintongPay yintongPay)
	{
		this.yintongPay = yintongPay;
	}

	@Override
	public void onSmsVerified(String smsCode)
	{
		Logger.error("YintongSDK", "连连一键支付短信验证成功" + yintongPay.cardInfo.getCard_type());
		// Needs yintongPay.paymentHandler and cardInfo to be non-null by the time verification
		// succeeds.
		yintongPay.paymentHandler.pay(yintongPay.cardInfo, smsCode);
	}

	@Override
	public void onSmsCancelled()
	{
		// Clearing the reference after dismiss stops a later cancel from dismissing the same
		// dialog twice.
		if (yintongPay.verifyDialog != null)
		{
			yintongPay.verifyDialog.dismiss();
			yintongPay.verifyDialog = null;
		}
		Logger.error("YintongSDK", "连连一键支付短信验证取消" + yintongPay.cardInfo.getCard_type());
		yintongPay.callback.onCancel();
	}

}
