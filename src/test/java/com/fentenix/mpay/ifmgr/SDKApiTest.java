/*
 * Walks the host's integration path against StubServer's gateway, session and one-click handlers.
 * SDKApi.init stores the app id, startPay validates the order string and starts
 * PayManagerActivity, and its handshake sets the session, keys and cashier settings before
 * PayHubView shows inside PayPageHost. Every outcome reaches the host through IPayResultCallback
 * and is recorded in results as one string. Helpers pump the main looper in 100 ms steps until the
 * hub, a result or a dialog's button appears, and they drive the hub's pay-type list by account
 * type. setUp gives each test a fresh host, a new external order number and prefetching turned
 * off.
 */
package com.fentenix.mpay.ifmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.oneclickpay.OneClickPayTest;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.R;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayState;
import com.fentenix.pay.mobile.iapppaysecservice.prefetch.Prefetch;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.plat.MyApplication;
import com.fentenix.stubserver.GatewayHandler;
import com.fentenix.stubserver.OneClickPayHandler;
import com.fentenix.stubserver.SessionHandler;
import com.fentenix.stubserver.StubServer;
import com.fentenix.ui.AccountView;
import com.fentenix.ui.PayHubView;
import com.fentenix.ui.PayPageHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The host's path: SDKApi.init, startPay, the cashier, the pay hub and the host's callback. */
@RunWith(RobolectricTestRunner.class)
public class SDKApiTest {

	/**
	 * Static so each test's exOrderNo differs from those of earlier tests in the same run.
	 */
	private static int orders;

	private Activity host;
	private PayManagerActivity cashier;
	private String exOrderNo;
	private final List<String> results = new ArrayList<String>();

	private final IPayResultCallback callback = new IPayResultCallback() {
		@Override
		public void onPayResult(int code, String orderResult, String sign) {
			// Recorded as code, whether the order result is non-empty, and sign, joined by bars;
			// in these tests the sign reads appid&waresid&exorderno.
			results.add(code + "|" + !orderResult.isEmpty() + "|" + sign);
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		exOrderNo = "ex-" + (++orders);
		// Prefetch.state is static and would otherwise carry over from an earlier test.
		Prefetch.state = Prefetch.State.OFF;
		SDKApi.init(host, SDKApi.PORTRAIT, "3000");
	}

	/**
	 * Builds the order string startPay parses; tests break single keys with replace to check its
	 * validation.
	 */
	private String order(int waresId, int price) {
		return "appid=3000&waresid=" + waresId + "&quantity=1&exorderno=" + exOrderNo + "&price=" + price
				+ "&signvalue=sv";
	}

	/** Opens the cashier that startPay asked for and runs it until the hub or a result shows. */
	private void openCashier(String order) throws Exception {
		SDKApi.startPay(host, order, callback);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(PayManagerActivity.class.getName(), intent.getComponent().getClassName());
		cashier = Robolectric.buildActivity(PayManagerActivity.class, intent).setup().get();
		await();
	}

	private PayHubView hub() {
		PayPageHost page = PayPageHost.getInstance();
		// Only a hub shown for this test's cashier counts, since the PayPageHost instance may
		// still belong to an earlier activity.
		return page != null && page.activity == cashier && page.currentView() instanceof PayHubView
				? (PayHubView) page.currentView() : null;
	}

	private void await() throws InterruptedException {
		// Up to 300 rounds that advance the clock 100 ms each, about 30 simulated seconds,
		// stopping at the hub or at a result.
		for (int i = 0; i < 300 && hub() == null && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private String awaitResult() throws InterruptedException {
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertFalse("no result", results.isEmpty());
		// Results are consumed oldest first, so a test can await several in turn.
		return results.remove(0);
	}

	private View find(View root, String id) {
		return root.findViewById(host.getResources().getIdentifier(id, "id", host.getPackageName()));
	}

	/** Clicks a button of the latest dialog, once one with that button shows. */
	private void click(String button) throws InterruptedException {
		int id = host.getResources().getIdentifier(button, "id", host.getPackageName());
		// Waits until the latest dialog contains the view, because a dialog from an earlier step
		// may still be the latest one.
		for (int i = 0; i < 300 && (ShadowDialog.getLatestDialog() == null
				|| ShadowDialog.getLatestDialog().findViewById(id) == null); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pay types the hub lists, by account type. */
	private List<Integer> payTypes() {
		// Gives each row's PayMethod accountType in list order; choose relies on that order to
		// find the row's position.
		ListView list = (ListView) find(hub(), "ll_paytype_aipay");
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			types.add(((com.fentenix.pay.mobile.model.PayMethod) list.getAdapter().getItem(i)).accountType);
		}
		return types;
	}

	/** Clicks the hub's row of a pay type. */
	private void choose(int payType) {
		ListView list = (ListView) find(hub(), "ll_paytype_aipay");
		// getView builds a fresh row for that position, and the click goes to the row's own
		// listener, not the ListView's item click.
		list.getAdapter().getView(payTypes().indexOf(payType), null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String terminalToken() {
		// The token the server gave this device's terminal id, the key the gateway uses for
		// balances.
		return SessionHandler.tokenOf(NetworkUtil.getTerminalId(host));
	}

	@Test
	public void startPayShowsTheHubAfterTheHandshakeAndBackReturnsCancel() throws Exception {
		assertEquals("3000", MyApplication.getInstance().AppId);
		openCashier(order(7, 600));

		PayHubView hub = hub();
		assertNotNull(hub);
		assertEquals("应用3000", ((TextView) find(hub, "tv_appname_aipay")).getText().toString());
		assertEquals("商品7", ((TextView) find(hub, "tv_wares_name_aipay")).getText().toString());
		assertEquals("6.00元", ((TextView) find(hub, "tv_price_aipay")).getText().toString());
		assertEquals("按次计费", ((TextView) find(hub, "tv_feetype_aipay")).getText().toString());
		assertTrue(payTypes().contains(20));
		// the handshake set the session, the terminal's keys and the cashier's settings
		assertEquals(SessionHandler.tokenOf(NetworkUtil.getTerminalId(host)), OpenIdManager.getInstance().getTOKEN_ID());
		assertNotNull(KeyConfig.getInstance().getClientPrivateKey());
		assertEquals("币", new PrefsHelper(host).getString("yingyongdou_unit", null));

		// Back on the cashier asks for confirmation; the positive button then cancels with 1003.
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		click("b_positive_button");
		assertEquals("1003|true|3000&7&" + exOrderNo, awaitResult());
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void badArgumentsOpenNothing() throws Exception {
		// Screen type 2 is neither 0 nor 1, so init refuses with the toast.
		SDKApi.init(host, 2, "3000");
		assertEquals("please sure appId is not empty or param screenType is 0 or 1", ShadowToast.getTextOfLatestToast());
		SDKApi.startPay(host, order(7, 0), callback);
		assertEquals("price need to be integer and not to be 0", ShadowToast.getTextOfLatestToast());
		// A foreign app id, a missing sign and an empty order number must each stop startPay
		// before any activity starts.
		SDKApi.startPay(host, order(7, 600).replace("appid=3000", "appid=3001"), callback);
		SDKApi.startPay(host, order(7, 600).replace("&signvalue=sv", ""), callback);
		SDKApi.startPay(host, order(7, 600).replace("exorderno=" + exOrderNo, "exorderno="), callback);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertTrue(results.isEmpty());
	}

	@Test
	public void aMissingQuantityOrADecimalPriceOpensNothing() throws Exception {
		SDKApi.startPay(host, order(7, 600).replace("&quantity=1", ""), callback);
		SDKApi.startPay(host, order(7, 600).replace("price=600", "price=6.00"), callback);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertTrue(results.isEmpty());
	}

	@Test
	public void aSignValueEndingInEqualsSignsIsKept() throws Exception {
		// The trailing "=" padding survives the parsing of the key=value pairs.
		SDKApi.startPay(host, order(7, 600).replace("signvalue=sv", "signvalue=c2lnbg=="), callback);
		assertEquals("c2lnbg==", MyApplication.getInstance().signValue);
		assertNotNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheCashierFailsWith1002() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the cashier fails with 1002 and an empty order result.
		shadowOf(cm).setActiveNetworkInfo(null);
		openCashier(order(7, 600));
		assertEquals("1002|false|3000&7&" + exOrderNo, awaitResult());
	}

	@Test
	public void boughtWaresNeedNoPaymentAndTheTipCanBeTurnedOff() throws Exception {
		GatewayHandler.markBought("3000", 9);
		openCashier(order(9, 600));
		// Ticking the checkbox before the neutral button turns the tip off for later trades.
		click("ctv_checkbox");
		click("b_neutral_button");
		assertEquals("1001|false|3000&9&" + exOrderNo, awaitResult());
		// "不再提示": the next trade returns at once
		openCashier(order(9, 600));
		// The tip is off, so the result arrives with no dialog, and openCashier's wait already
		// stops on it.
		assertEquals("1001|false|3000&9&" + exOrderNo, results.remove(0));
	}

	@Test
	public void theBalancePaysAndTheRegisterOfferLeadsTo1001() throws Exception {
		GatewayHandler.setBalance(terminalToken(), 1000);
		openCashier(order(7, 600));
		// With a balance that covers the price, the hub lists type 7 and nothing else.
		assertEquals(java.util.Arrays.asList(7), payTypes());
		choose(7);
		// Declining the register offer returns 1001, and the 600 taken from 1000 leaves 400.
		click("b_negative_button");
		assertEquals("1001|true|3000&7&" + exOrderNo, awaitResult());
		assertEquals(400, IpayAccountApi.getInstance().mBalance);
	}

	@Test
	public void theGuestRegistersWithItsIdAndTheNextCashierShowsTheAccount() throws Exception {
		openCashier(order(7, 600));
		IpayAccountApi api = IpayAccountApi.getInstance();
		// The guest's user id before registering; registration must keep it.
		long guest = api.mUserID;
		assertFalse(api.mIsActive);
		SDKApi.loginUI(host, new IAccountExCallback() {
			@Override
			public void onCallBack(int code, String msg, long userId) {
				results.add(code + "|" + msg + "|" + userId);
			}
		}, true);
		click("b_negative_button");
		Dialog register = ShadowDialog.getLatestDialog();
		((TextView) find(register.getWindow().getDecorView(), "aiapy_name_et")).setText("wangfang01");
		((TextView) find(register.getWindow().getDecorView(), "aiapy_password_et")).setText("secret01");
		click("aipay_protol_cb");
		click("b_positive_button");
		// loginUI reports code 0, the new name and the guest's unchanged id.
		assertEquals("0|wangfang01|" + guest, awaitResult());

		openCashier(order(7, 600));
		assertTrue(api.mIsActive);
		assertEquals(guest, api.mUserID);
		ListView list = (ListView) find(hub(), "ll_paytype_aipay");
		View balanceRow = list.getAdapter().getView(payTypes().indexOf(7), null, list);
		assertEquals("wangfang01", ((TextView) find(balanceRow, "tv_name_aipay")).getText().toString());
	}

	@Test
	public void tooLowABalanceLeadsToTheAccountPage() throws Exception {
		// 100 can't cover 600, so choosing the balance leads, through the dialog's positive
		// button, to the account page.
		GatewayHandler.setBalance(terminalToken(), 100);
		openCashier(order(7, 600));
		choose(7);
		click("b_positive_button");
		assertTrue(PayPageHost.getInstance().currentView() instanceof AccountView);
	}

	@Test
	public void preGettingDataOpensTheSessionBeforeTheCashierPrices() throws Exception {
		SDKApi.preGettingData(host);
		openCashier(order(7, 600));
		assertNotNull(hub());
		// preGettingData leaves Prefetch.state back at OFF by the time the hub shows.
		assertEquals(Prefetch.State.OFF, Prefetch.state);
	}

	@Test
	public void theUnionPayResultReachesTheCashierAndAPaidTradeReturns1001() throws Exception {
		openCashier(order(7, 600));
		// The server trade is marked paid and PayState carries its id, so the cashier's query
		// after this activity result finds it paid.
		GatewayHandler.markPaid(MyApplication.getInstance().mTransID);
		PayState.resultText = MyApplication.getInstance().mTransID;
		PayState.isRecharge = false;
		cashier.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		assertEquals("1001|true|3000&7&" + exOrderNo, awaitResult());
	}

	@Test
	public void oneClickPayFromTheHubCancelsOnBackAndANewCardPaysTheTrade() throws Exception {
		openCashier(order(2, 880));
		// Type 15 starts one-click pay; OneClickPayTest.next returns the activity the given one
		// started.
		choose(15);
		Activity input = OneClickPayTest.next(OneClickPayTest.next(cashier));
		// Back on the card input asks to confirm; the positive button cancels.
		input.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the cancel leaves the user on the hub, the host unanswered
		assertTrue(input.isFinishing());
		assertNotNull(hub());
		assertTrue(results.isEmpty());

		// A new external order number keeps the second trade distinct from the first.
		exOrderNo = "ex-" + (++orders);
		openCashier(order(3, 1200));
		choose(15);
		Activity splash = OneClickPayTest.next(cashier);
		// The splash screen's payData extra names the one-click order, which is marked paid before
		// the card is entered.
		OneClickPayHandler.markPaid(splash.getIntent().getStringExtra("payData"));
		input = OneClickPayTest.next(splash);
		TextView cardNo = (TextView) input.findViewById(R.id.ocp_card_no);
		cardNo.setText("6222020000001111222");
		// The card field groups the typed digits in fours.
		assertEquals("6222 0200 0000 1111 222", cardNo.getText().toString());
		input.findViewById(R.id.ocp_next).performClick();
		Activity form = OneClickPayTest.next(input);
		OneClickPayTest.fillForm(form);
		form.findViewById(R.id.ocp_pay).performClick();
		// Declining the offer lets the cashier answer the host with 1001.
		click("b_negative_button"); // the register offer after a payment
		assertEquals("1001|true|3000&3&" + exOrderNo, awaitResult());
	}
}
