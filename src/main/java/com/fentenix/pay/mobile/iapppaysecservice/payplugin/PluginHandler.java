/*
 * Starts a payment with the chosen method and funnels its outcome into one PayResultListener call.
 * startPay checks its inputs, fixes the amount, and builds a Handler that answers message 9999 by
 * calling notifyPayResult. It then either starts the method at once or first asks the user to
 * confirm a surcharge. startPayByType picks the plugin or task for the payType, and card types 2
 * and 8 go through startCardPay, which sends an OrderRequest with a PayResultCallback.
 * notifyPayResult reports, queries, offers a dialog or passes the code on, through a wrapper that
 * updates ChannelPay.customData and the account balance first.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.channel.PayResultQuerier;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.AliPayInfo;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.AliPayTask;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.fastpay.FastPayTask;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.tenpay.TenPayPlugin;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.unionpay.UnionPayPlugin;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.model.PriceInfo;
import com.fentenix.pay.mobile.model.SubAccount;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.CustomDialog;
import com.fentenix.ui.view.PayAction;

import java.util.ArrayList;

/**
 * 支付插件入口，用于获取交易号（或卡密待提交请求），然后吊支付页面
 * 
 *
 */
public class PluginHandler {

	private static final String TAG = PluginHandler.class.getSimpleName();

	/**
	 * 
	 * @param activity
	 *            当前Activity
	 * @param isNoCalc
	 *            （是否根据价格信息计算支付金额，值为true时将使用amount作为支付金额）
	 * @param payType
	 *            （支付方式）
	 * @param priceInfo
	 *            （价格点编号相关信息）
	 * @param paytypeSchema
	 *            （支付方式实体）
	 * @param amount
	 *            （支付金额）
	 * @param listener
	 *            （支付结果回调接口，支付结果不一定代表支付成功！）
	 * @param other
	 *            （当payType为充值卡相关支付方式时必须值，值内容为cardID, cardPwd,
	 * cardType, cardDeno，顺序不可颠倒。其他支付方式无需填写该值）
	 */
	public static void startPay(final Activity activity, final boolean isNoCalc,
			final int payType, final PriceInfo priceInfo, final PayMethod paytypeSchema,
			final int amount, final PayResultListener listener, final String... other) {
		// Returns without calling the listener, so the caller hears nothing for this attempt.
		if (paytypeSchema == null) {
			DebugLogger.log("pluginHandler's param paytypeSchema is null, pls check it");
			return;
		}

		// Types 2 and 8 need exactly four strings because startPayByType reads other[0] to
		// other[3] and parses other[3] with Integer.parseInt, which throws NumberFormatException
		// on non-numeric text.
		if (payType == 8 && (other == null || other.length != 4)) {
			DebugLogger
					.log("pluginHandler's param other is null,"
									+ payType
									+ " it must four params(String cardID, String cardPwd, String cardType, String cardDeno)");
			return;
		}

		if (payType == 2 && (other == null || other.length != 4)) {
			DebugLogger
					.log("pluginHandler's param other is null,"
									+ payType
									+ " it must four params(String cardID, String cardPwd, String cardType, String cardDeno)");
			return;
		}
		// Stored in the app singleton before any confirmation, so it stays set even if the
		// surcharge dialog never leads to a payment.
		MyApplication.getInstance().mPayType = payType;
		// With isNoCalc true and amount 500, realAmount is 500 whatever priceInfo holds; otherwise
		// it is computed from the method and price info.
		final int realAmount = isNoCalc ? amount : ChannelPay
				.computeAmount(paytypeSchema, priceInfo);
		// The no-argument Handler binds to the looper of the thread calling startPay. It captures
		// realAmount, so notifyPayResult receives the amount charged, and it ignores any what
		// other than 9999.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 9999:
					PayResultMessage result = (PayResultMessage) msg.obj;
					notifyPayResult(activity, result.payType, result.isNoCalc,
							result.code, result.transId, realAmount, result.needQuery, listener);
					break;
				}
			}
		};

		// Decided by paytypeSchema.accountType, not payType: account types 2 and 8 skip the
		// surcharge check and start immediately.
		if (paytypeSchema.accountType == 2 || paytypeSchema.accountType == 8) {
			startPayByType(activity, isNoCalc, payType, paytypeSchema, priceInfo, realAmount,
					handler, other);
		} else {
			// Wrapping the start in a PayAction lets the same call run either directly or from the
			// confirm button.
			final PayAction action = new PayAction() {

				@Override
				public void execute() {
					if (15 == (paytypeSchema.accountType)) {
						ReportTracker.report("22502", null);
					}
					startPayByType(activity, isNoCalc, payType, paytypeSchema, priceInfo,
							realAmount, handler, other);
				}
			};
			int totalAmount = ChannelPay.computeAmount(paytypeSchema, priceInfo);
			int baseAmount = ChannelPay.computeAmount(priceInfo);
			// The surcharge is the method's total minus the base price; for example, a total of
			// 1020 and a base of 1000 give 20. The prompt appears only when discount exceeds 100
			// and the surcharge is nonzero.
			int extraCharge = totalAmount - baseAmount;
			// 有手续费时先提示用户确认
			if (paytypeSchema.discount > 100 && extraCharge != 0) {
				String totalText = PriceFormatter.format(totalAmount, "");
				String baseText = PriceFormatter.format(baseAmount, "");
				String chargeText = PriceFormatter.format(extraCharge, "");
				StringResources.getInstance(activity);
				String chargeMsg = StringResources.getString("pay_charge_rate_msg", totalText,
						baseText, "", chargeText);
				// Sends one report event per account type; types without a case send nothing.
				switch (paytypeSchema.accountType) {
				case 1:
				case 20:
					ReportTracker.report("22320", null);
					break;
				case 9:
				case 21:
					ReportTracker.report("22420", null);
					break;
				case 15:
					ReportTracker.report("22520", null);
					break;
				case 22:
					ReportTracker.report("22120", null);
					break;
				}
				// Only this positive button's listener calls action.execute, so the payment starts
				// only after the user confirms.
				new CustomDialog.Builder(activity).setTitle("").setMessage(chargeMsg)
						.setPositiveButton("", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (paytypeSchema.accountType) {
								case 1:
								case 20:
									ReportTracker.report("22321", null);
									break;
								case 9:
								case 21:
									ReportTracker.report("22421", null);
									break;
								case 15:
									ReportTracker.report("22521", null);
									break;
								case 22:
									ReportTracker.report("22121", null);
									break;
								}
								dialog.dismiss();
								action.execute();
							}
						}).create();
			} else {
				action.execute();
			}
		}
	}

	private static void startPayByType(final Activity activity, final boolean isNoCalc,
			final int payType, final PayMethod paytypeSchema, final PriceInfo priceInfo,
			final int realAmount, final Handler handler, final String... other) {
		String subject = "";
		String priceId = "";
		// subject and priceId are filled only when the amount comes from price info; with isNoCalc
		// they keep their initial values.
		if (!isNoCalc) {
			subject = MyApplication.getInstance().mPricingMessageResponse.appName + "-"
					+ MyApplication.getInstance().mPricingMessageResponse.getWaresName();
			priceId = priceInfo.priceId;
		}
		// Routes on payType. A type with no starting code here sends no 9999 message, so the
		// listener is not called.
		switch (payType) {
		case 7:
			break;
		case 9: // 财付通
		case 21:
			TenPayPlugin tenPayPlugin = new TenPayPlugin(activity, subject, isNoCalc, realAmount,
					MyApplication.getInstance().mTransID, priceId, payType, handler);
			tenPayPlugin.startPay();
			break;

		case 1:
		case 20:
		
			AliPayInfo payInfo = new AliPayInfo();
			payInfo.subject = subject;
			payInfo.body = MyApplication.getInstance().mPricingMessageResponse.getWaresName();
			payInfo.totalFee = String.format("", realAmount / 100d);

			final AliPayTask aliPayTask = new AliPayTask(activity, payInfo, isNoCalc, realAmount,
					MyApplication.getInstance().mTransID, priceId, payType, handler);
			aliPayTask.pay();

			break;
		case 2:
			// startPay has already checked that other holds four entries for payTypes 2 and 8;
			// other[3] is the denomination as an int.
			startCardPay(isNoCalc, activity, payType, priceId, realAmount, other[0], other[1],
					other[2], Integer.parseInt(other[3]), handler);
			break;
	

		case 8:
			startCardPay(isNoCalc, activity, payType, priceId, realAmount, other[0], other[1],
					other[2], Integer.parseInt(other[3]), handler);
			break;
		case 15:
			String platAccountId = "";
			ArrayList<SubAccount> subAccounts = paytypeSchema.subAccounts;

			// Uses the first sub-account's id when the list is non-empty; a null or empty list
			// leaves platAccountId unchanged.
			if (null != subAccounts && !subAccounts.isEmpty()) {
				platAccountId = subAccounts.get(0).accountId;
			}
			final FastPayTask fastPayTask = new FastPayTask(activity, isNoCalc, subject, realAmount,
					MyApplication.getInstance().mTransID, priceId, payType, platAccountId, handler);
			fastPayTask.pay();
			break;
		case 22:
			UnionPayPlugin unionPayPlugin = new UnionPayPlugin(activity, subject, isNoCalc,
					realAmount, MyApplication.getInstance().mTransID, priceId, payType, handler);
			unionPayPlugin.startPay();
			break;
		}
	}

	private static void startCardPay(boolean isNoCalc, Activity act, int payType,
			String priceId, int amount, String cardID, String cardPwd, String cardType,
			int cardDeno, Handler handler) {
		final OrderRequest payRequest = new OrderRequest();
		// The order is tied to the app-wide transaction id held in MyApplication.
		payRequest.transId = MyApplication.getInstance().mTransID;
		payRequest.payType = payType;
		payRequest.cardId = cardID;
		// Only the password is encrypted, with DesProxy under the OpenIdManager random key; the
		// other card fields are sent as given.
		payRequest.cardPwd = DesProxy.encrypt(cardPwd, OpenIdManager.getInstance().getRANDOM_KEY());
		payRequest.cardType = cardType;
		payRequest.cardDeno = cardDeno;
		payRequest.amount = amount;
		payRequest.priceId = priceId;

		// The same payRequest goes to the callback, so its transId becomes
		// PayResultMessage.requestTransId.
		ChannelPay.startCardPay(act, isNoCalc, payRequest,
				new PayResultCallback(isNoCalc, payType, payRequest, handler, act));
	}

	/**
	 * Code 1001 is success, either queried or passed on with the new balance. Code 10031 builds a
	 * two-button dialog. Any other code goes straight to the listener with balance 0.
	 */
	public static void notifyPayResult(final Activity activity, final int payType,
			final boolean isNoCalc, final int code, final String customData, final int amount,
			final boolean isNeedQuery, final PayResultListener callback) {

		// When isNoCalc is false, codes 1002, 1003 and 10032 store transId in
		// ChannelPay.customData, and any other code clears it. A nonzero balance replaces
		// IpayAccountApi.mBalance before the caller's listener runs.
		final PayResultListener wrapped = new PayResultListener() {

			@Override
			public void onPayResult(int resultCode, String transId, int balance) {
				if ((resultCode == 1003)
						|| (resultCode == 1002)) {
					if (!isNoCalc)
						ChannelPay.customData = transId;
				} else if (resultCode == 10032) {
					if (!isNoCalc)
						ChannelPay.customData = transId;
				} else if (!isNoCalc) {
					ChannelPay.customData = "";
				}

				if (balance != 0)
					IpayAccountApi.getInstance().mBalance = balance;
				callback.onPayResult(resultCode, transId, balance);
			}
		};

		if (1001 == code) {
			if (isNeedQuery) {
				// Sends the report event for this payType before the query; types without a case
				// send none.
				switch (payType) {
				case 15:
					ReportTracker.report("22547", null);
					break;
				
				case 1:
				case 20:
					ReportTracker.report("22347", null);
					break;
				case 8:
					ReportTracker.report("22747", null);
					break;
				case 9:
				case 21:
					ReportTracker.report("22447", null);
					break;
				case 2:

					ReportTracker.report("22647", null);
					break;
               case 22:
					
					ReportTracker.report("22147", null);
					break;
				}
				PayResultQuerier querier = new PayResultQuerier(activity);
				// customData carries the transaction id, and wrapped is handed to the querier to
				// receive the final result.
				querier.queryPayResult(isNoCalc, customData, wrapped);
			} else {
				// For example, a balance of 2000 and an amount of 500 pass 2500, which wrapped
				// then stores as mBalance.
				wrapped.onPayResult(1001, customData, IpayAccountApi
						.getInstance().mBalance
						+ amount);
			}
		} else if (10031 == code) {
			String title = "";
			String msg;
			String positiveButtonText;
			String negtiveButtonText;

			if (isNoCalc) {
				msg = "";
				positiveButtonText = "";
				negtiveButtonText = "";
			} else {
				msg = "";
				positiveButtonText = "";
				negtiveButtonText = "";
			}

			String text = customData;
			// When the message carried no id, this falls back to the value ChannelPay.customData
			// still holds, for example from an earlier 1002.
			if (StringUtils.isEmpty(customData)) {
				text = ChannelPay.customData;
			}

			final String queryText = text;
			final String failText = text;
			new CustomDialog.Builder(activity).setTitle(title)
					.setMessage(msg).setCancelable(false)
					.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
							DebugLogger.log("alipay pay error, backGround pricing error!!");
							// mConfirmFrom decides which of the two report events is sent.
							if (MyApplication.getInstance().mConfirmFrom == 0) {
								ReportTracker.report("22341", null);
							} else {
								ReportTracker.report("22441", null);
							}
							// Ends as failure with balance 0, so wrapped leaves mBalance
							// unchanged.
							wrapped.onPayResult(1002,
									failText, 0);
						}
					})
					.setNegativeButton(negtiveButtonText, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							if (MyApplication.getInstance().mConfirmFrom == 0) {
								ReportTracker.report("22342", null);
							} else {
								ReportTracker.report("22442", null);
							}
							dialog.dismiss();
							PayResultQuerier querier = new PayResultQuerier(activity);
							// The negative button retries by querying the payment result with the
							// same id.
							querier.queryPayResult(isNoCalc, queryText, wrapped);
						}
					}).create();

		} else {
			String text = customData;
			if (StringUtils.isEmpty(customData)) {
				text = ChannelPay.customData;
			}
			// Balance 0 leaves mBalance unchanged; the id uses the same fallback as the dialog
			// branch.
			wrapped.onPayResult(code, text, 0);
		}
	}
}
