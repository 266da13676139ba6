/*
 * Sends each pay type through PluginHandler.startPay and checks the code PayResultListener
 * receives, or the dialog shown instead. setUp opens a fresh gateway session and writes the
 * merchant settings into PrefsHelper. It also prices a trade of 600 and stores it on the
 * MyApplication singleton. pay picks the trade's PayMethod for a type. await and awaitDialog poll
 * the main looper. redirect feeds the gateway's answer into a WAP dialog's WebView. Tests that
 * expect 1001 first mark the trade paid with GatewayHandler.markPaid.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fentenix.oneclickpay.PayUtil;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.AlipayWebDialog;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.tenpay.TenPayWebViewDialog;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.protocol.request.PricingMessageRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;
import com.fentenix.plat.MyApplication;
import com.fentenix.stubserver.GatewayHandler;
import com.fentenix.stubserver.OneClickPayHandler;
import com.fentenix.stubserver.StubServer;
import com.fentenix.ui.dialog.CustomDialog;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Each pay route of PluginHandler.startPay against the SDK stand-ins and the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class PluginHandlerTest {

	/**
	 * Static, so each test's token stays unique across the new instances JUnit creates.
	 */
	private static int sessions;

	private Activity activity;
	private PricingMessageResponse trade;
	/**
	 * First receives the pricing response from setUp, which setUp removes again, and then the
	 * listener's codes.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final PayResultListener listener = new PayResultListener() {
		@Override
		public void onPayResult(int code, String transId, int balance) {
			results.add(code);
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		String token = "i8-token-" + (++sessions);
		OpenIdManager.getInstance().setTOKEN_ID(token);
		OpenIdManager.getInstance().setRANDOM_KEY("i8-random-key-" + sessions);
		GatewayHandler.openSession(token, OpenIdManager.getInstance().getRANDOM_KEY());
		// the merchant settings, stored as the session handshake stores them
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("ali_partner", "2088000000000001");
		settings.put("ali_seller", "seller@pay.example");
		// The key is taken from PayTask itself, so the stored public key is the one PayTask
		// reports.
		settings.put("ali_alipay_public", PayTask.publicKey());
		settings.put("ali_wappartner", "2088000000000002");
		settings.put("ali_waprsa_private", "unused with MD5");
		settings.put("ali_wapalipay_public", "unused with MD5");
		settings.put("ali_wappay_sign_type", "MD5");
		// The WAP test expects its sign parameter as 32 hex digits, the length of an MD5 hex
		// digest.
		settings.put("ali_wappay_md5_key", "i8-md5-key");
		settings.put("bargainor_id", "1900000109");
		settings.put("query_pertime_period", "0");
		new PrefsHelper(activity).putAll(settings);

		// the priced trade, kept as the cashier keeps it
		PricingMessageRequest request = new PricingMessageRequest();
		request.setAppId("3000");
		request.setWaresId(8);
		request.setQuantity(1);
		request.setPrice(600);
		PaymentManager.getInstance().submitCharge(activity, request, new PayCallback() {
			@Override
			public void onPayFinished(BaseResponse response) {
				results.add(response);
			}
		});
		// await consumes the pricing response, so results is empty when a test starts.
		trade = (PricingMessageResponse) await();
		MyApplication app = MyApplication.getInstance();
		app.mPricingMessageResponse = trade;
		app.mTransID = trade.getTransId();
		app.price = 600;
		// The singleton is overwritten in every setUp, so no test sees a previous test's trade.
		app.Quantity = 1;
	}

	/**
	 * Registers the package with Robolectric's package manager. The tests for types 1 and 9
	 * install first; those for types 20 and 21 do not, and they get WAP dialogs.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Returns the trade's own PayMethod, so changing it, as the surcharge test does, changes what
	 * startPay is given; a missing type fails the test.
	 */
	private PayMethod method(int payType) {
		for (PayMethod method : trade.payMethods) {
			if (method.accountType == payType) {
				return method;
			}
		}
		throw new AssertionError("no pay method " + payType);
	}

	/**
	 * card is passed on unchanged; only the type 2 test supplies values.
	 */
	private void pay(int payType, String... card) {
		PluginHandler.startPay(activity, false, payType, trade.getCurrentPriceInfo(), method(payType), 0,
				listener, card);
	}

	private void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	/** Runs the main looper until a result arrives. */
	private Object await() throws InterruptedException {
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			idle();
		}
		assertTrue("no result", !results.isEmpty());
		return results.remove(0);
	}

	/** Runs the main looper until a dialog of the given type shows. */
	private <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
		// A dismissed dialog can stay the latest one, so a dialog counts only while it is showing;
		// after 500 rounds the test fails.
		for (int i = 0; i < 500; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return type.cast(dialog);
			}
			idle();
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private View view(Dialog dialog, String id) {
		return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/**
	 * Searches the view tree depth first and returns the first WebView it meets, or null when
	 * there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Plays the WAP page: the gateway redirects the dialog's WebView to url. */
	private static void redirect(Dialog dialog, String url) {
		WebView page = webView(dialog.getWindow().getDecorView());
		// Hands the URL straight to the dialog's WebViewClient, as a redirect would, so the dialog
		// reacts without any page load.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	@Test
	public void alipayAppCancelledGives10032AndPaidWithAGoodSignatureGives1001() throws Exception {
		install("com.alipay.android.app");
		pay(1);
		// The first app payment, with the trade unpaid and no payNext, ends with 10032; after
		// markPaid and payNext the same call gives 1001.
		assertEquals(10032, await());

		GatewayHandler.markPaid(trade.getTransId());
		PayTask.payNext();
		pay(1);
		assertEquals(1001, await());
	}

	@Test
	public void alipayWapSignsTheRequestAndItsCallbackWithSuccessGives1001() throws Exception {
		pay(20);
		AlipayWebDialog page = awaitDialog(AlipayWebDialog.class);
		String url = shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://wappaygw.alipay.com/service/rest.htm?"));
		// req_data must carry a request_token whose order id starts with O.
		assertTrue(url, Uri.parse(url).getQueryParameter("req_data").contains("<request_token>orderid=O"));
		assertTrue(url, url.matches(".*sign=[0-9a-f]{32}.*"));

		GatewayHandler.markPaid(trade.getTransId());
		redirect(page, "http://www.payhost.example/callback?result=success");
		assertEquals(1001, await());
	}

	@Test
	public void alipayWapRequestCarriesTheWholeTokenInReqData() throws Exception {
		pay(20);
		AlipayWebDialog page = awaitDialog(AlipayWebDialog.class);
		Uri url = Uri.parse(shadowOf(webView(page.getWindow().getDecorView())).getLastLoadedUrl());
		// The whole parameter must match: nothing but the token element, holding the order id and
		// amount=600, the priced amount.
		String reqData = url.getQueryParameter("req_data");
		assertTrue(reqData, reqData.matches(
				"<auth_and_execute_req><request_token>orderid=O\\d+&amount=600</request_token></auth_and_execute_req>"));
	}

	@Test
	public void alipayWapBackAsksAndGivingUpGives1002() throws Exception {
		pay(20);
		AlipayWebDialog page = awaitDialog(AlipayWebDialog.class);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		CustomDialog ask = awaitDialog(CustomDialog.class);
		// Back only asks a question; nothing is reported until its positive button is pressed,
		// which gives 1002.
		assertTrue(results.isEmpty());
		view(ask, "b_positive_button").performClick();
		assertEquals(1002, await());
	}

	@Test
	public void tenpayAppCancelledGives1003() throws Exception {
		install("com.tenpay.android.service");
		pay(9);
		assertEquals(1003, await());
	}

	@Test
	public void tenpayWapReturnWithPayResult0Gives1001() throws Exception {
		pay(21);
		TenPayWebViewDialog page = awaitDialog(TenPayWebViewDialog.class);
		GatewayHandler.markPaid(trade.getTransId());
		redirect(page, "http://www.payhost.example/?pay_result=0");
		assertEquals(1001, await());
	}

	@Test
	public void unionPayAnswersTheHostActivityWithPayResult() throws Exception {
		pay(22);
		ShadowActivity host = shadowOf(activity);
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			idle();
			// The route starts its screen for a result with request code 10; the loop idles until
			// that intent appears.
			ShadowActivity.IntentForResult next = host.getNextStartedActivityForResult();
			if (next != null) {
				assertEquals(10, next.requestCode);
				started = next.intent;
			}
		}
		PayActivity.payNext();
		// Running the started screen after payNext leaves pay_result set to success in its result
		// intent.
		Activity unionPay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		Intent data = shadowOf(unionPay).getResultIntent();
		assertEquals("success", data.getStringExtra("pay_result"));

		// what the host's PayController does with it (request 10)
		GatewayHandler.markPaid(trade.getTransId());
		PluginHandler.notifyPayResult(activity, 22, PayState.isRecharge, 1001, PayState.resultText,
				PayState.amount, true, listener);
		assertEquals(1001, await());
	}

	@Test
	public void oneClickHandsItsOrderToTheOneClickScreensAndTheirSuccessGives1001() throws Exception {
		pay(15);
		Intent screens = null;
		// The assignment inside the condition keeps the first started intent, the one that carries
		// payData.
		for (int i = 0; i < 500 && (screens = shadowOf(activity).getNextStartedActivity()) == null; i++) {
			idle();
		}
		// OneClickPayHandler reports status W for the order carried in payData.
		assertEquals("W", OneClickPayHandler.status(screens.getStringExtra("payData")));
		GatewayHandler.markPaid(trade.getTransId());
		PayUtil.mPayCallBack.paysucess(); // as the screens answer a made payment
		assertEquals(1001, await());
	}

	@Test
	public void phoneCardPrepayThenTheQueryGives1001() throws Exception {
		GatewayHandler.markPaid(trade.getTransId());
		// The trade is marked paid before paying because pay(2) leads to 1001 with no further step
		// from the test.
		pay(2, "1234567890123456", "111122223333", "1", "1000");
		assertEquals(1001, await());
	}

	@Test
	public void withoutMerchantSettingsTheChannelsShowTheirDialogAndPayNothing() throws Exception {
		PrefsHelper prefs = new PrefsHelper(activity);
		// Empty values override setUp's settings; type 1 then shows one error dialog and type 21 a
		// different one.
		prefs.putString("ali_partner", "");
		prefs.putString("bargainor_id", "");
		install("com.alipay.android.app");
		pay(1);
		CustomDialog dialog = awaitDialog(CustomDialog.class);
		assertEquals("系统现在异常，请再重新登录。", ((TextView) view(dialog, "tv_message")).getText().toString());

		pay(21);
		// Waits until the first dialog is no longer the latest, so awaitDialog cannot return the
		// old one.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == dialog; i++) {
			idle();
		}
		dialog = awaitDialog(CustomDialog.class);
		assertEquals("支付数据有误，请重试", ((TextView) view(dialog, "tv_message")).getText().toString());
		idle();
		// One more idle shows that neither route reported anything to listener.
		assertTrue(results.isEmpty());
	}

	@Test
	public void aSurchargeIsConfirmedBeforeThePayment() throws Exception {
		install("com.tenpay.android.service");
		// A discount of 110 raises the 600 charge to 600 × 110 / 100 = 660: the message shows 6.60
		// in all, 6.00 for the goods and a 0.60 fee.
		method(9).discount = 110;
		pay(9);
		CustomDialog confirm = awaitDialog(CustomDialog.class);
		assertEquals("本次需支付6.60元（商品金额6.00元，手续费0.60元），是否继续？",
				((TextView) view(confirm, "tv_message")).getText().toString());
		idle();
		// Nothing is paid before the confirmation; pressing positive lets the app route go on to
		// its 1003.
		assertTrue(results.isEmpty());
		view(confirm, "b_positive_button").performClick();
		assertEquals(1003, await());
	}
}
