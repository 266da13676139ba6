/*
 * Receives the Yintong SDK's lifecycle events for one order and drives the payment. On a
 * successful init it stores the SDK's handler and SMS flag on the YintongPay object, builds the
 * CardInfo, then either opens a VerifyDialog or pays at once. Pay, failure and SMS events close
 * the dialogs kept on that shared object and report to its callback.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import android.app.Activity;
import android.app.ProgressDialog;

import com.fentenix.fastpay.exception.ErrorCode;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.model.pay.PartnerOrderInfo;
import com.fentenix.fastpay.task.model.pay.VerifyCardParams;
import com.fentenix.fastpay.ui.VerifyDialog;
import com.yintong.pay.sdk.PaymentCallBack;
import com.yintong.pay.sdk.PaymentHandler;
import com.yintong.pay.sdk.model.CardInfo;

import org.json.JSONObject;

final class YintongPaymentCallback implements PaymentCallBack
{
	final String orderNo;
	final PartnerOrderInfo orderInfo;
	final String returnUrl;
	final Integer amount;
	final VerifyCardParams cardParams;
	final Activity activity;
	final YintongPay yintongPay;

	YintongPaymentCallback(YintongPay yintongPay, String payOrderNo, PartnerOrderInfo orderInfo, String returnUrl, Integer amount,
			VerifyCardParams cardParams, Activity activity) {
		this.yintongPay = yintongPay;
		this.orderNo = payOrderNo;
		this.orderInfo = orderInfo;
		this.returnUrl = returnUrl;
		this.amount = amount;
		this.cardParams = cardParams;
		this.activity = activity;
	}

	public void onInit()
	{
		Logger.debug("YintongSDK", "连连初始化");
	}

	public void onInitFail(String code, String content)
	{
		Logger.debug("YintongSDK", "连连初始化失败" + code + content);
		// 付款失败回调
		new ErrorCode(content);
		// An init failure goes to onError, while a pay failure goes to onFailure.
		yintongPay.callback.onError(content);
	}

	public void onInitSuccess(final PaymentHandler handler, boolean needSmsVerify)
	{
		Logger.debug("YintongSDK", "连连支付环境初始化成功");
		yintongPay.needSmsVerify = needSmsVerify;
		yintongPay.paymentHandler = handler;

		// 组装连连银行卡信息
		CardInfo cardInfo = new CardInfo();
		String cardType;
		// cardParams.cardType must not be null; "1" becomes SDK type "0" and any other value
		// becomes "1".
		if (cardParams.cardType.equals("1"))
		{
			cardType = "0";
		}
		else
		{
			cardType = "1";
		}
		cardInfo.setCard_type(cardType);
		cardInfo.setCard_no(cardParams.cardNo);
		cardInfo.setBind_mob(cardParams.bindMobile);
		cardInfo.setAgreementno(orderInfo.agreementNo);
		// Stored on yintongPay because the dialog and the pay call below read the card from there.
		yintongPay.cardInfo = cardInfo;

		// 显示短信验证框
		if (yintongPay.needSmsVerify)
		{
			Logger.debug("YintongSDK", "连连一键支付，需要验证短信");
			// The dialog takes yintongPay's activity and amount, not this callback's own fields,
			// plus the SDK handler so that it can request the SMS and pay.
			yintongPay.verifyDialog = new VerifyDialog(yintongPay.activity, yintongPay.amount, yintongPay.cardInfo.getBind_mob(), yintongPay.cardInfo
					.getCard_no(), yintongPay.paymentHandler, new SmsVerifyCallback(yintongPay));
			yintongPay.verifyDialog.show();
		}
		else
		{
			Logger.debug("YintongSDK", "连连一键支付，不需要验证短信");
			// Without SMS verification the payment starts at once with an empty verification code.
			yintongPay.paymentHandler.pay(yintongPay.cardInfo, "");
		}
	}

	public void onPay()
	{
		Logger.debug("YintongSDK", "连连正在支付");
	}

	public void onPayFail(String code, String content)
	{
		Logger.debug("YintongSDK", "连连支付失败 : " + code + content);
		if (yintongPay.verifyDialog != null)
		{
			yintongPay.verifyDialog.dismiss();
			// Cleared after dismiss so that a later event does not dismiss the same dialog again.
			yintongPay.verifyDialog = null;
		}
		// 付款失败回调
		yintongPay.callback.onFailure(content);
	}

	public void onPaySuccess(JSONObject jsonObject)
	{
		Logger.debug("YintongSDK", "连连支付成功 : " + jsonObject.toString());
		if (yintongPay.verifyDialog != null)
		{
			yintongPay.verifyDialog.dismiss();
			yintongPay.verifyDialog = null;
		}
		// 付款成功回调
		yintongPay.callback.onResult(yintongPay.payOrder.getNo_order());
	}

	public void onSendSms()
	{
		Logger.debug("YintongSDK", "正在下发短信");
		// Kept on yintongPay so that the SMS result events below can dismiss it.
		yintongPay.progressDialog = ProgressDialog.show(activity, "", "正在下发短信");
		Logger.debug("YintongSDK", "onSendSms");
	}

	public void onSendSmsFail(String code, String content)
	{
		Logger.debug("YintongSDK", "连连下发短信失败 " + code + content);
		if (yintongPay.progressDialog != null)
		{
			yintongPay.progressDialog.dismiss();
		}
		// Calls verifyDialog without a null check, so it expects the dialog opened in
		// onInitSuccess.
		yintongPay.verifyDialog.onSendSmsFail();
	}

	public void onSendSmsSuccess()
	{
		Logger.debug("YintongSDK", "连连下发短信成功 " + yintongPay.cardInfo.getBind_mob());
		if (yintongPay.progressDialog != null)
		{
			yintongPay.progressDialog.dismiss();
		}
		yintongPay.verifyDialog.onSendSmsSuccess();
	}
}
