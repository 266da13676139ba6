/*
 * Drives one payment session inside a host Activity: startPay installs a transparent full-screen
 * layout, resets shared configuration, then prices at once, polls a running prefetch through
 * PricingPollTask, or logs in first, and all three paths meet in remotePricing. PricingCallback
 * fills privateKey, moduleKey and payType from the pricing response and, when a transid comes
 * back, posts message 1 to uiHandler so the page host is built on that handler's thread. The host
 * Activity forwards back-key presses and activity results here. Every exit goes through
 * finishWithResult, which finishes the Activity and reports 1001 (success), 1002 (fail), 1003
 * (cancel) or 1004 (reselect) to the callback. startPay must run first, because it creates the
 * callback, uiHandler and payPrefs that everything else uses.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fentenix.config.SdkConfig;
import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.mpay.ifmgr.IPayResultCallback;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.OpenIdSTask;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.protocol.request.PricingMessageRequest;
import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultListener;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayState;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PluginHandler;
import com.fentenix.pay.mobile.iapppaysecservice.prefetch.Prefetch;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.CustomDialog;
import com.fentenix.fastpay.resource.ResourceHelper;

import java.util.HashMap;

public class PayController {
	static final String logTag = PayController.class.getSimpleName();
	/**
	 * Set only by startPay; finishWithResult reports every outcome of the session through it.
	 */
	private IPayResultCallback payResultCallback;
	/**
	 * Container made in startPay and set as the Activity content; message 1 clears it and hands it
	 * to a new PayPageHost.
	 */
	private RelativeLayout rootLayout;
	public Activity activity;

	public PayController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Bound to the looper of the thread that called startPay, so view work started by the pricing
	 * result runs on that thread. Only message 1 is handled, which PricingCallback sends when
	 * pricing returns a transid.
	 */
	final class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		// ///-----------以下为UI操作----------------/////////////
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			// Replaces whatever is shown with a fresh PayPageHost and moves viewState to
			// STATE_ACCOUNT, which makes handleBackKey ask pageHost.back() before offering to
			// exit.
			case 1:
				rootLayout.removeAllViews();
				viewState = STATE_ACCOUNT;
				pageHost = new PayPageHost(activity, rootLayout);
				pageHost.setCallback(PayController.this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * viewState starts at STATE_LOGIN; in that state handleBackKey consumes the back key without
	 * showing the exit dialog.
	 */
	final static int STATE_LOGIN = -1;
	final static int STATE_ACCOUNT = 0;
	final static int STATE_PAY = 1;
	private int viewState = STATE_LOGIN;

	public static Dialog createLoadingDialog() {
		return null;
	}

	/**
	 * PricingCallback clears this after the first successful pricing that still needs payment.
	 */
	boolean showLoading = true;

	/**
	 * Drops the cached charge-list and pricing responses and the random key that DesProxy uses for
	 * the user token and the callback keys, then ends the report session, so a later session does
	 * not start from this one's pricing data.
	 */
	public static void clearCache() {
		MyApplication.getInstance().mGetChargeListMsgResponse = null;
		MyApplication.getInstance().mPricingMessageResponse = null;
		OpenIdManager.getInstance().setRANDOM_KEY(null);
		ReportTracker.endSession();
	}

	/**
	 * Sent as payMode in every pricing request built by remotePricing; default 0.
	 */
	public int pricingMode = 0; // 使用批价接口的payMode字段
	/**
	 * Created in startPay; PricingCallback posts to it, so it must exist before remotePricing
	 * runs.
	 */
	Handler uiHandler;

	public final void startPay(IPayResultCallback callback) {
		this.payResultCallback = callback;
		// Uses the caller's looper; the caller has to be the UI thread anyway, because
		// setContentView follows.
		uiHandler = new MessageHandler(Looper.myLooper());
		// Create a transparent full-screen RelativeLayout as the content view
		RelativeLayout rootView = new RelativeLayout(activity);
		ViewGroup.LayoutParams rootViewFillScreen = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(rootViewFillScreen);
		// Alpha 0 leaves the layout invisible until pages are added to it.
		rootView.setBackgroundColor(Color.parseColor("#00000000"));
		rootLayout = rootView;
		activity.setContentView(rootLayout);

		ChannelPay.customData = "";
		payPrefs = new PrefsHelper(activity);
		KeyConfig.getInstance().load(activity);
		MyApplication application = MyApplication.getInstance();
		SdkConfig.init();
		// A null acid is turned into "" before setChannel, so later isEmpty checks and setChannel
		// never see null.
		application.acid = SdkConfig.getAcid(activity);

		if (MyApplication.getInstance().acid == null) {
			MyApplication.getInstance().acid = "";
		}
		MyApplication.getInstance().setChannel(MyApplication.getInstance().acid);
		// Offline: report 14000 with enter=-1, show a toast and end with 1002 before any request
		// is sent.
		if (!NetworkUtil.isNetworkConnected(activity)) {
			HashMap<String, String> eventMap = new HashMap<String, String>();
			eventMap.put("enter", "-1");
			ReportTracker.report("14000", eventMap);

			Toast.makeText(activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();

			this.onPayFail();
			return;
		}

		// SUCCESS prices at once; any state other than OFF or FAIL means the prefetch is still
		// running, so a non-cancelable dialog is shown and PricingPollTask checks again each
		// second; OFF or FAIL clears the token and logs in first.
		Prefetch.State cachedDataState = Prefetch.state;
		DebugLogger.log("Prefetch.state = " + cachedDataState);
		if (cachedDataState == Prefetch.State.SUCCESS) {
			// Reset to OFF so the prefetched data is used by one session only; the next startPay
			// with OFF takes the login path.
			Prefetch.state = Prefetch.State.OFF;

			DebugLogger.log("预读成功,则直接进入收银台实现批价!");

			this.remotePricing();
		} else if (cachedDataState != Prefetch.State.OFF && cachedDataState != Prefetch.State.FAIL) {
			DebugLogger.log("预读中...");

			final ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("加载中，请稍候...");
			progressDialog.show();

			final Handler handler = new Handler();
			handler.postDelayed(new PricingPollTask(this, progressDialog, handler), 1000);
		} else {
			DebugLogger.log("关闭预读操作或者预读失败则走原始流程!");
			OpenIdManager.getInstance().setTOKEN_ID("");
			// Status 0 reports event 12600 with the user id and goes to pricing; any other status
			// ends the session with 1002.
			IpayAccountApi.getInstance().Login4PayHub(activity, new IAccountCallback() {
				@Override
				public void onCallBack(int statusCode, String result) {
					if (statusCode == 0) {
						// 登陆之后直接批价
						HashMap<String, String> msg = new HashMap<String, String>();
						msg.put("msg", IpayAccountApi.getInstance().mUserID + "");
						ReportTracker.report("12600", msg);

						remotePricing();
					} else {
						onPayFail();
					}
				}
			});
		}
	}

	/**
	 * Runs after a successful payment. It pushes a price notification unless the pref
	 * is_push_pay_result holds something other than "true" (a missing value counts as "true"),
	 * then either opens the registration UI or finishes with 1001.
	 */
	public final void startRegister() {
		if ("true".equalsIgnoreCase(payPrefs.getString("is_push_pay_result", "true"))) {

			NetworkUtil.showPushNotification(activity, StringResources.getInstance(activity).getString("pay_push", PriceFormatter.formatPrice(MyApplication.getInstance().mFinalPrice, "")));
		}

		// reg_fee_type holds '#'-separated pay types, e.g. "3#6" gives {"3","6"}, so payType 6
		// sets contain. The isEmpty check matters because "".split("#") yields one empty element
		// that parseInt would reject. Types 0, 1, 7 and 9 are never matched, even when listed.
		String feetypes = payPrefs.getString("reg_fee_type", "");
		String[] feetypeS = feetypes.split("#");
		int len = feetypeS.length;
		// true表示包含此类计费类型，false则表示不包含
		boolean contain = false;

		if (!TextUtils.isEmpty(feetypes) && !(payType == 0 || 1 == payType || 7 == payType || 9 == payType)) {

			for (int i = 0; i < len; i++) {
				if (Integer.parseInt(feetypeS[i]) == payType) {
					contain = true;
					break;
				}
			}
		}

		// 余额大于0、计费类型在配置中或快捷支付已绑卡成功，且账户未激活时引导注册
		if ((IpayAccountApi.getInstance().mBalance > 0 || contain || MyApplication.getInstance().isFastpaySuccesWithCardBinded) && !IpayAccountApi.getInstance().mIsActive) {

			// A missing is_must_lead_reg counts as "true"; the resulting flag is passed as both of
			// the last two RegisterUI arguments.
			String is_must_lead_reg = new PrefsHelper(activity).getString("is_must_lead_reg", "true");
			boolean cancabel = false;
			if (is_must_lead_reg.equalsIgnoreCase("true")) {

				cancabel = true;
			}
			else {
				cancabel = false;
			}
			DebugLogger.log("cancabel:" + cancabel);
			IpayAccountApi.getInstance().RegisterUI(activity, new IAccountCallback() {
				@Override
				public void onCallBack(int code, String result) {
					// Codes 0 and 2 end the session with 1001; any other code leaves the session
					// open.
					if (code == 0 || code == 2) {
						finishWithResult(1001);
						return;
					}

				}
			}, cancabel, cancabel);
		}
		else {
			finishWithResult(1001);
			return;
		}
	}

	/**
	 * Runs the whole check again, including the push notification.
	 */
	public final void retryRegister() {
		startRegister();
	}

	/**
	 * Ends with 1004, leaving the choice of another payment method to the result callback.
	 */
	public final void retryPay() {
		finishWithResult(1004);

		// 回调外面的方法
	}

	/**
	 * The log helpers below only write lifecycle traces for the host Activity; none change state.
	 */
	public static void logConfigurationChanged() {
		DebugLogger.log("PayActivity", "onConfigurationChanged()", "");
	}

	public static void logPause() {
		DebugLogger.log("PayActivity", "onPause()", "");
		System.out.println("PayActivity onPause()");
	}

	public static void logResume() {
		DebugLogger.log("PayActivity", "onResume()", "");
		System.out.println("PayActivity onResume()");
	}

	public static void logRestart() {
		DebugLogger.log("PayActivity", "onRestart()", "");
		System.out.println("PayActivity onRestart()");
	}

	public static void logSaveInstanceState() {
		DebugLogger.log("PayActivity", "onSaveInstanceState()", "");
	}

	public static void logStart() {
		DebugLogger.log("PayActivity", "onStart()", "");
		System.out.println("PayActivity onStart()");
	}

	public static void logStop() {
		DebugLogger.log("PPayActivity", "onStop()", "");
		System.out.println("PayActivity onStop()");
	}

	/**
	 * Builds the pricing request from the values held by MyApplication and hands the response to
	 * PricingCallback for this controller. notifyUrl and acid are sent only when non-empty.
	 */
	public final void remotePricing() {
		DebugLogger.log("批价开始");
		DebugLogger.log(logTag, "remotePricing()", "pricing start");

		PricingMessageRequest request = new PricingMessageRequest();
		request.setAppId(MyApplication.getInstance().AppId);
		request.setWaresId(MyApplication.getInstance().WaresId);
		request.setAppUserId(MyApplication.getInstance().mAppUserID);
		request.setQuantity(MyApplication.getInstance().Quantity);
		request.setPrice(MyApplication.getInstance().price);
		request.setExOrderNo(MyApplication.getInstance().exOrderNo);
		request.setSignValue(MyApplication.getInstance().signValue);

		request.setPayMode(pricingMode);

		request.setCpPrivateInfo(MyApplication.getInstance().cpPrivateInfo);

		if (!TextUtils.isEmpty(MyApplication.getInstance().notifyUrl)) {
			request.setNotifyUrl(MyApplication.getInstance().notifyUrl);
		}

		if (!TextUtils.isEmpty(MyApplication.getInstance().acid)) {
			request.setAcid(MyApplication.getInstance().acid);
		}
		// The saved account takes precedence over the saved phone; both are DES-encrypted with the
		// random key, and with neither saved no user token is sent.
		if (!TextUtils.isEmpty(NetworkUtil.getSavedAccount(activity))) {
			request.setUserToken(DesProxy.encrypt(NetworkUtil.getSavedAccount(activity), OpenIdManager.getInstance().getRANDOM_KEY()));
		} else if (!TextUtils.isEmpty(NetworkUtil.getSavedPhone(activity))) {
			request.setUserToken(DesProxy.encrypt(NetworkUtil.getSavedPhone(activity), OpenIdManager.getInstance().getRANDOM_KEY()));
		}
		PaymentManager.getInstance().submitCharge(activity, request, new PricingCallback(this));

	}

	/**
	 * Called by PricingCallback when pricing needs no payment. The checkbox result is stored under
	 * the user id, and PricingCallback shows no tip while that value is true. Either button path
	 * ends the session with 1001.
	 */
	public final void showTipDialog(String msg) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示").setMessage(msg).setCheckBoxText("知道了，不再提示").setCancelable(false).setNeutralButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (builder.isChecked()) {
					payPrefs.putBoolean(IpayAccountApi.getInstance().mUserID + "", true);
				} else {
					payPrefs.putBoolean(IpayAccountApi.getInstance().mUserID + "", false);
				}
				finishWithResult(1001);
			}
		}).create();
	}

	public final void onPayFail() {
		Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		finishWithResult(1002);
	}

	/**
	 * Decrypted from the pricing response by PricingCallback; while either is empty,
	 * finishWithResult sends an empty order result.
	 */
	String privateKey;
	String moduleKey;
	/**
	 * Set by PricingCallback only when pricing needs no payment; otherwise it stays 0, which
	 * startRegister never matches against reg_fee_type.
	 */
	public int payType;

	/**
	 * Created in startPay; startRegister, showTipDialog and PricingCallback read and write it.
	 */
	public PrefsHelper payPrefs;

	public final void finishWithResult(int result) {
		// Only success clears the shared custom data.
		if (result == 1001)
			ChannelPay.customData = "";

		// Plain "AppId&WaresId&exOrderNo", e.g. "A1&W2&O3", passed to the callback in both
		// branches.
		String sign = MyApplication.getInstance().AppId + "&" + MyApplication.getInstance().WaresId + "&" + MyApplication.getInstance().exOrderNo;

		// 回调加密
		if (TextUtils.isEmpty(privateKey) || TextUtils.isEmpty(moduleKey)) {
			// Without both keys, the Activity finishes and the callback gets an empty order
			// result; the OpenIdSTask session is not ended here.
			activity.finish();

			payResultCallback.onPayResult(result, "", sign);

			return;
		} else {
			String orderResult = "";
			// Joins order number and code, e.g. "O3&1001", encrypts it with both keys, then ends
			// the OpenIdSTask session before finishing.
			orderResult = MyApplication.getInstance().exOrderNo + "&" + result;

			orderResult = DesProxy.encryptWithKeys(orderResult, privateKey, moduleKey);
			OpenIdSTask.getInstance().endSession(activity);
			activity.finish();
			if (payResultCallback != null) {
				payResultCallback.onPayResult(result, orderResult, sign);
			}
		}

	}

	public final boolean handleBackKey(final int keyCode, final KeyEvent event) {
		// Only the first event of a held key is handled; repeats return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (pageHost != null) {
				View shownView = pageHost.currentView();
				// Each visible page gets its own exit hook. Only page 1 of AccountView steps back
				// and consumes the key without ever reaching the exit dialog.
				if (shownView != null && shownView instanceof PayHubView) {
					ReportTracker.report("20010", null);
				}
				if (shownView != null && shownView instanceof CardPayView) {
					((CardPayView) shownView).onExit();
				}
				if (shownView != null && shownView instanceof AccountView && 0 == ((AccountView) shownView).getCurrentPage()) {
					ReportTracker.report("24202", null);
				}
				if (shownView != null && shownView instanceof AccountView && 1 == ((AccountView) shownView).getCurrentPage()) {
					((AccountView) shownView).goBack();
					ReportTracker.report("24303", null);
					return true;
				}
				if (shownView != null && shownView instanceof ChargeView) {
					((ChargeView) shownView).reportExit();
				}

			}

			// pageHost.back() runs only in STATE_ACCOUNT, because of short-circuit evaluation, and
			// it navigates as a side effect; the exit dialog appears only when it had nothing to
			// go back to. Confirm reports 20011 and ends with 1003, cancel reports 20012.
			if ((viewState == STATE_ACCOUNT && (pageHost.back() == false)) || viewState == STATE_PAY) {
				new CustomDialog.Builder(activity).setTitle("提示").setMessage(ResourceHelper.getString(activity, "aipay_exit")).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReportTracker.report("20011", null);
						dialog.dismiss();
						finishWithResult(1003);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReportTracker.report("20012", null);
						dialog.dismiss();
					}
				}).create();
			}
			// The key is consumed even when no dialog is shown.
			return true;
		}
		return false;
	}

	/**
	 * Only request code 10 reads a result; any other code passes 1003 with isRecharge false to the
	 * plugin handler.
	 */
	public final void handleActivityResult(final int requestCode, final Intent data) {
		DebugLogger.log("PayActivity", "onActivityResult()", "");
		final boolean isRecharge;
		int resultCode = 1003;
		String message = "";
		int errcode = 0;

		if (requestCode == 10) {
			if (data != null) {
				String result = data.getExtras().getString("pay_result");
				message = PayState.resultText;
				// A blank result text returns without notifying anyone, so the session stays open.
				if (PriceFormatter.isBlank(message))
					return;

				isRecharge = PayState.isRecharge;
				errcode = PayState.amount;
				// "success", "fail" and "cancel" map to 1001, 1002 and 1003 ignoring case; any
				// other string keeps the default 1003.
				if (result.equalsIgnoreCase("success")) {
					resultCode = 1001;
				} else if (result.equalsIgnoreCase("fail")) {
					resultCode = 1002;
				} else if (result.equalsIgnoreCase("cancel")) {
					resultCode = 1003;
				}
				if (resultCode == 1003) {
					ReportTracker.report("22107", null);
				} else {
					HashMap eventMap = new HashMap();
					eventMap.put("retcode", result);
					// noinspection unchecked
					ReportTracker.report("22106", eventMap);
				}
			} else {
				// Missing data counts as failure (1002) and is reported with retcode "null".
				isRecharge = PayState.isRecharge;
				errcode = PayState.amount;
				resultCode = 1002;
				HashMap<String, String> eventMap = new HashMap<String, String>();
				eventMap.put("retcode", "null");
				ReportTracker.report("22106", eventMap);
			}
		} else {
			isRecharge = false;
		}

		// The listener's code may differ from the one passed in. For recharge, 1001 and 1004 pop a
		// page and other codes do nothing. For payment, 1001 leads to registration, 1004 to
		// reselection, 10032 does nothing, 1003 pops every page but keeps the session, and
		// anything else fails with 1002.
		PluginHandler.notifyPayResult(activity, 22, isRecharge, resultCode, message, errcode, true, new PayResultListener() {

			@Override
			public void onPayResult(int resultCode, String message, int errcode) {
				// 充值流程
				if (isRecharge) {
					if (resultCode == 1001) {
						Toast.makeText(activity, "充值成功!", Toast.LENGTH_SHORT).show();
						pageHost.pop();
						return;// 充值成功
					} else if (resultCode == 1004) {
						pageHost.pop();
						return;
					} else if (resultCode == 10032) {
						return;
					} else if (resultCode == 1002) {
						// 充值失败
						return;
					}
				} else {
					// 支付流程
					DebugLogger.log("resultCode:" + resultCode);

					if (resultCode == 1001) {
						// 成功
						ReportTracker.report("22104", null);

						startRegister();
						return;
					} else if (resultCode == 1004) { // 重新选择支付
						retryPay();
						return;
					} else if (resultCode == 10032) {
						return;
					} else if (resultCode == 1003) { // 支付取消
						pageHost.popAll();
						return;
					}
					onPayFail();// 支付失败
				}
			}
		});
	}

	/**
	 * Null until message 1 is handled.
	 */
	private PayPageHost pageHost;
}
