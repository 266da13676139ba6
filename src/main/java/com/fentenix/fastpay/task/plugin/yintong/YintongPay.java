/*
 * Starts a one-key payment through the Yintong SDK. pay checks its inputs and has buildPayOrder
 * fill a PayOrder from the partner order info. It then signs the order locally for MD5, leaves it
 * unsigned for RSA, and launches OneKeyPayment with a YintongPaymentCallback. The package-private
 * fields hold per-payment state that the callback classes read and change; SmsVerifyCallback, for
 * example, uses paymentHandler, cardInfo, verifyDialog and callback. One instance therefore
 * carries one payment at a time. Errors go to callback.onError, except a null callback, which
 * throws.
 */
package com.fentenix.fastpay.task.plugin.yintong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ParseException;

import com.fentenix.fastpay.exception.ErrorCode;
import com.fentenix.fastpay.exception.PaymentException;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.model.pay.PartnerOrderInfo;
import com.fentenix.fastpay.task.model.pay.VerifyCardParams;
import com.fentenix.fastpay.ui.VerifyDialog;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.yintong.pay.sdk.OneKeyPayment;
import com.yintong.pay.sdk.PaymentCallBack;
import com.yintong.pay.sdk.PaymentHandler;
import com.yintong.pay.sdk.model.CardInfo;
import com.yintong.pay.sdk.model.PayOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 连连支付接口
 * 
 */
public final class YintongPay
{
	PayOrder payOrder;
	/**
	 * Amount in hundredths of the currency unit, as passed to pay; buildPayOrder sets it.
	 */
	int amount;
	PaymentHandler paymentHandler;
	ProgressDialog progressDialog;
	CardInfo cardInfo;

	boolean needSmsVerify = false;

	/**
	 * Set to null once dismissed on cancel, so a null check tells whether a dialog is still
	 * showing.
	 */
	VerifyDialog verifyDialog;

	/**
	 * Stored only after the activity and amount checks pass.
	 */
	YintongResultListener callback = null;

	Activity activity;

	// 创建LL支付订单
	private PayOrder buildPayOrder(String pay_trade_no, String create_date, String productName, Integer amount, PartnerOrderInfo orderInfo)
	{
		this.amount = amount;
		PayOrder payOrder = new PayOrder();

		payOrder.setOid_partner(orderInfo.oidPartner);
		payOrder.setUser_id(orderInfo.userId);
		payOrder.setSign_type(orderInfo.signType);
		payOrder.setBusi_partner("101001");

		String orderInfoTime2 = "";
		try
		{
			Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:MM:SS").parse(create_date);
			orderInfoTime2 = new SimpleDateFormat("yyyyMMddHHmmss").format(date1);
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		catch (java.text.ParseException e)
		{
			e.printStackTrace();
		}
		orderInfoTime2 = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		payOrder.setNo_order(pay_trade_no);
		payOrder.setDt_order(orderInfoTime2);
		payOrder.setName_goods(productName);
		// Converts hundredths to a two-decimal amount string, for example 1234 becomes "12.34" and
		// 5 becomes "0.05".
		payOrder.setMoney_order(String.format("%2.2f", amount / 100f));

		payOrder.setNotify_url(orderInfo.notifyUrl);
		Logger.debug("YintongSDK", "连连本地订单:" + payOrder.toString());
		return payOrder;
	}

	public void pay(Activity activity, String pay_trade_no, String create_date, String productName, String param_return_url, Integer amount,
			VerifyCardParams verifyCardParams, PartnerOrderInfo orderInfo, YintongResultListener callback) throws PaymentException
	{
		this.activity = activity;

		// A null listener is the only case that throws, since there is nothing to report the error
		// to.
		if (callback == null)
		{
			Logger.error("YintongSDK", "yintongPay(x) method's parameter YintongSDKCallback is null");
			throw new PaymentException("YintongSDKCallback is null");
		}

		// Later input errors go to the listener argument and return without starting the SDK.
		if (activity == null)
		{
			Logger.error("YintongSDK", "yintongPay(x) method's parameter Context is null");
			new PaymentException("Context is null");
			callback.onError("Context is null");
			return;
		}

		if (amount == null)
		{
			Logger.error("YintongSDK", "yintongPay(x) method's parameter amount is null");
			new PaymentException("amount is null");
			callback.onError("amount is null");
			return;
		}

		this.callback = callback;

		// 创建支付订单
		payOrder = buildPayOrder(pay_trade_no, create_date, productName, amount, orderInfo);

		// 检查订单信息
		if (null == payOrder)
		{
			Logger.debug("YintongSDK", "连连下单生成本地订单信息失败");
			new ErrorCode("PayOrder is null");
			callback.onError("PayOrder is null");
			return;
		}
		else
		{
			Logger.debug("YintongSDK", "连连下单:" + payOrder.toString());
		}

		try
		{
			// An empty sign content ends the payment with an empty error message.
			String content = SignContentHelper.build(payOrder);
			Logger.debug("YintongSDK", "yintong's content:{" + content + "}");
			if (StringUtils.isEmpty(content))
			{
				// 出错
				new NullPointerException();
				callback.onError("");
				return;
			}

			String sign = "";
			// The sign type from the order info decides the path: MD5 signs the content with
			// orderInfo.signKey and stores the result on the order. RSA adds no local signature.
			// Any other type is reported with its name. Exceptions while building or signing are
			// reported with their message.
			if ("MD5".equals(payOrder.getSign_type()))
			{
				sign = Md5Signer.getInstance().sign(content, orderInfo.signKey);
				payOrder.setSign(sign);
			}
			else if ("RSA".equals(payOrder.getSign_type()))
			{
				// 无需本地签名
			}
			else
			{
				String errMsg = "Yintong dont support sign type " + payOrder.getSign_type();
				new ErrorCode(errMsg);
				callback.onError(errMsg);
				return;
			}
		}
		catch (Exception e)
		{
			// 出错
			new ErrorCode(e);
			callback.onError(e.getMessage());
			return;
		}

		Logger.debug("YintongSDK", "ll order info:" + payOrder.toString());

		// 启动支付流程
		PaymentCallBack paymentCallBack = new YintongPaymentCallback(this, pay_trade_no, orderInfo, param_return_url, amount, verifyCardParams, activity);

		// 调用连连
		Logger.error("YintongSDK", payOrder.toString());
		OneKeyPayment oneKeyPayment = new OneKeyPayment(activity, payOrder);
		// The callback is attached before init() starts the SDK flow, so the results it reports
		// reach paymentCallBack.
		oneKeyPayment.setCallBack(paymentCallBack);
		oneKeyPayment.init();
	}

}
