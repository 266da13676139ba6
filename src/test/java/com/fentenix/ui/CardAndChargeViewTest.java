package com.fentenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.IPayResultCallback;
import com.fentenix.mpay.ifmgr.PayManagerActivity;
import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.unionpay.UnionPayPlugin;
import com.fentenix.pay.mobile.iapppaysecservice.prefetch.Prefetch;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugFlags;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.plat.MyApplication;
import com.fentenix.stubserver.GatewayHandler;
import com.fentenix.stubserver.SessionHandler;
import com.fentenix.stubserver.StubServer;
import com.fentenix.ui.paytype.FeeInfoAdapter;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Card pay (types 2 and 8) and recharge screens as the cashier opens them, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class CardAndChargeViewTest {

	/**
	 * Static, so the number keeps rising across the tests of a run and every startPay carries a
	 * new exorderno (card-1, card-2, ...).
	 */
	private static int orders;

	private Activity host;
	private PayManagerActivity cashier;
	/**
	 * Result codes in arrival order; awaitResult takes them from the front.
	 */
	private final List<Integer> results = new ArrayList<Integer>();

	private final IPayResultCallback callback = new IPayResultCallback() {
		@Override
		public void onPayResult(int code, String orderResult, String sign) {
			// Only the code is kept; the order result and its sign are not checked here.
			results.add(code);
		}
	};

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Prefetch.state = Prefetch.State.OFF;
		// an account with no balance: a paid order ends without the register offer
		GatewayHandler.setBalance(SessionHandler.tokenOf(NetworkUtil.getTerminalId(host)), 0);
		// The app id "3000" matches appid=3000 in every order string that startPay is given below.
		SDKApi.init(host, SDKApi.PORTRAIT, "3000");
	}

	@After
	public void tearDown() {
		// DebugFlags.enabled is static and the validation test turns it on, so it is switched off
		// again for later tests.
		DebugFlags.enabled = false;
		// what a recharge left goes to no later test
		GatewayHandler.setBalance(SessionHandler.tokenOf(NetworkUtil.getTerminalId(host)), 0);
	}

	/** The cashier for an order of the given price (fen), up to its pay hub. */
	private PayHubView openCashier(int price) throws Exception {
		// Price is in fen. For example, 600 is the 6.00 yuan that the phone-card tip names.
		SDKApi.startPay(host, "appid=3000&waresid=29&quantity=1&exorderno=card-" + (++orders) + "&price=" + price
				+ "&signvalue=sv", callback);
		// Under Robolectric, startPay only records the launch intent. The cashier activity is
		// built from that intent here.
		Intent intent = shadowOf(host).getNextStartedActivity();
		cashier = Robolectric.buildActivity(PayManagerActivity.class, intent).setup().get();
		// Up to 300 rounds, each advancing the looper clock by 100 ms and sleeping 10 ms of real
		// time, while the pricing request reaches the gateway.
		for (int i = 0; i < 300 && !(current() instanceof PayHubView); i++) {
			idle();
		}
		assertTrue(current() instanceof PayHubView);
		return (PayHubView) current();
	}

	private static View current() {
		PayPageHost page = PayPageHost.getInstance();
		// Null until the cashier has created its host, so the instanceof checks in the wait loops
		// are simply false until then.
		return page == null ? null : page.currentView();
	}

	private static void idle() throws InterruptedException {
		// Moving the clock 100 ms runs delayed posts. The real 10 ms sleep lets the worker threads
		// doing network calls make progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(10);
	}

	private static PayMethod method(int type) {
		// Reads the pricing reply kept on the application, so the result is the gateway's method
		// for the current order. A type the reply lacks raises AssertionError.
		for (PayMethod m : MyApplication.getInstance().mPricingMessageResponse.payMethods) {
			if (m.accountType == type) {
				return m;
			}
		}
		throw new AssertionError("no pay type " + type);
	}

	private int id(String name) {
		// Ids are looked up by name at run time in the host's package; an unknown name gives 0.
		return host.getResources().getIdentifier(name, "id", host.getPackageName());
	}

	private View find(String name) {
		return current().findViewById(id(name));
	}

	private String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	private void type(String id, String text) {
		((TextView) find(id)).setText(text);
	}

	private void press(String id) throws InterruptedException {
		find(id).performClick();
		idle();
	}

	private int awaitResult() throws InterruptedException {
		// Waits up to 300 idle rounds for the callback. It then removes the oldest code, so a
		// later call sees the next one.
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			idle();
		}
		assertFalse("no result", results.isEmpty());
		return results.remove(0);
	}

	/** The hub's choice of a card type: CardPayView in pay mode. */
	private CardPayView openCardPay(int price, int payType) throws Exception {
		// Choosing a card type on the hub is expected to show CardPayView after one idle.
		openCashier(price).onSelect(method(payType));
		idle();
		assertTrue(current() instanceof CardPayView);
		return (CardPayView) current();
	}

	@Test
	public void phoneRechargeCardPaysTheOrderAfterTheFaceValueTip() throws Exception {
		// A 600-fen order against a 10-yuan card. The tip checked below splits this as 6.00 paid
		// and 4.00 left, and the 4.00 left becomes 40.0 coins, i.e. 10 coins a yuan.
		openCardPay(600, 2);
		assertEquals("中国移动", text("keyType"));
		assertEquals("10元", text("faceValue"));
		type("pay_no", "12345678901234567");
		type("pay_pass", "123456789012345678");
		// The number field puts a space after every four digits, so 17 digits read as four groups
		// and a single digit.
		assertEquals("1234 5678 9012 3456 7", text("pay_no"));
		// The gateway never pays by itself. Marking the current transaction paid before submitting
		// makes its later query (771) answer Status 1.
		GatewayHandler.markPaid(MyApplication.getInstance().mTransID);
		press("btn_submit");
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(id("tv_message"));
		assertEquals("卡面额10.00元，支付6.00元，余下4.00元充入账户，可得40.0币。确定支付吗？", tip.getText().toString());
		// The neutral button accepts the tip; the card order and its query then run and end in
		// 1001.
		ShadowDialog.getLatestDialog().findViewById(id("b_neutral_button")).performClick();
		assertEquals(1001, awaitResult());
		assertEquals(2, new PrefsHelper(host).getInt("last_pety_type_key"));
	}

	@Test
	public void gameCardPaysTheOrder() throws Exception {
		// 1000 fen exactly matches the 10-yuan face value typed below.
		openCardPay(1000, 8);
		assertEquals("盛大卡", text("keyType"));
		assertEquals(View.VISIBLE, find("game_card_layout").getVisibility());
		type("game_card_value", "10");
		// The game card number here contains letters, which the text input type of this card type
		// accepts.
		type("pay_no", "abcde1234567890");
		type("pay_pass", "123456789");
		GatewayHandler.markPaid(MyApplication.getInstance().mTransID);
		press("btn_submit");
		assertEquals(1001, awaitResult());
	}

	@Test
	public void noPhoneCardValueCoversALargerOrder() throws Exception {
		// 60000 fen is 600 yuan. Submit stops at a toast, and no order is placed and no result is
		// given.
		openCardPay(60000, 2);
		type("pay_no", "12345678901234567");
		type("pay_pass", "123456789012345678");
		press("btn_submit");
		assertEquals("卡面额小于支付金额，请选择其它面额", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
	}

	@Test
	public void theGameCardNumberTakesLettersOnlyForTheCardChosen() throws Exception {
		openCardPay(1000, 8);
		assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) find("pay_no")).getInputType());
		// Opens the operator list. Choosing item 1 switches the card type and makes the number
		// field digits-only.
		press("operatorLayout");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Q币卡", text("keyType"));
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) find("pay_no")).getInputType());
	}

	@Test
	public void anUnpaidCardEndsInAnError() throws Exception {
		openCardPay(1000, 2);
		// A 15-digit number and a 19-digit password get through the form. The trade is never
		// marked paid, so the gateway's query answers Status 2 with the failure text checked
		// below.
		type("pay_no", "123456789012345");
		type("pay_pass", "1234567890123456789");
		press("btn_submit");
		// The failure dialog appears only after the order and query round trips, so the loop polls
		// for its message view.
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().findViewById(id("tv_message")) == null; i++) {
			idle();
		}
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(id("tv_message"));
		assertEquals("支付失败，未收到付款", message.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(id("b_neutral_button")).performClick();
		assertEquals(1002, awaitResult());
	}

	/** Submits a UnionPay recharge: its pay screen pays (payNext), the gateway hears of it (markPaid). */
	private void rechargeByUnionPay() throws Exception {
		press("btn_submit");
		ShadowActivity.IntentForResult payScreen = null;
		// Polls until the cashier starts the UnionPay screen for a result, which follows the
		// gateway's order reply.
		for (int i = 0; i < 300 && payScreen == null; i++) {
			idle();
			payScreen = shadowOf(cashier).getNextStartedActivityForResult();
		}
		// A recharge is a trade of its own with this session's token, so paying it adds its amount
		// to that session's balance. markPaid takes either a transId or a pay order id, so the id
		// the plugin kept can be passed as it is.
		GatewayHandler.markPaid(UnionPayPlugin.lastOrderId);
		PayActivity.payNext();
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, payScreen.intent).setup().get();
		// The pay screen's result is delivered to the cashier by hand, as it would be when that
		// screen finishes on a device.
		shadowOf(cashier).receiveResult(payScreen.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		// After the result, the cashier is expected to go back to the hub and show the success
		// toast.
		for (int i = 0; i < 300 && !(current() instanceof PayHubView); i++) {
			idle();
		}
		assertEquals("充值成功!", ShadowToast.getTextOfLatestToast());
	}

	/** The balance the hub's balance row shows (coins). */
	private String shownBalance() {
		ListView list = (ListView) find("ll_paytype_aipay");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((PayMethod) list.getAdapter().getItem(i)).accountType == 7) {
				// The row is built through the adapter with no recycled view, so its text can be
				// read whether or not the row is on screen.
				View row = list.getAdapter().getView(i, null, list);
				return ((TextView) row.findViewById(id("tv_balance_aipay"))).getText().toString();
			}
		}
		throw new AssertionError("no balance row");
	}

	@Test
	public void paidRechargesOfTwoAmountsRaiseTheShownBalanceAndTheBalanceThenPays() throws Exception {
		// A 600-fen order. The balance row starts at 0 because setUp zeroed this device's session
		// balance.
		PayHubView hub = openCashier(600);
		assertEquals("0", shownBalance());
		// Message 3 with a PayMethod as obj opens the recharge page for that method; type 22 is
		// taken from the current pricing reply.
		PayPageHost.getInstance().postMessage(PayPageHost.getInstance().getHandler().obtainMessage(3, 0, 0, method(22)));
		idle();
		assertTrue(current() instanceof ChargeView);
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) find("v_charge_values")).getChildAt(0);
		assertEquals(3, firstRow.getChildCount());
		// The third preset is 5 yuan, predicted as 50.0 coins at 10 coins a yuan.
		firstRow.getChildAt(2).performClick();
		assertEquals("5元", ((TextView) firstRow.getChildAt(2)).getText().toString());
		assertEquals("预计到账50.0币", text("tv_predict_value"));
		rechargeByUnionPay();
		// 5 yuan is 500 fen in the gateway, shown as 50: one coin per 10 fen.
		assertEquals("50", shownBalance());

		PayPageHost.getInstance().postMessage(PayPageHost.getInstance().getHandler().obtainMessage(3, 0, 0, method(22)));
		idle();
		// A typed amount of 30 yuan instead of a preset. With the earlier 500 fen, 3000 fen makes
		// 3500 fen, shown as 350.
		type("et_other_value", "30");
		rechargeByUnionPay();
		assertEquals("350", shownBalance());

		// the balance pays the order; the register offer is declined
		hub.onSelect(method(7));
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().findViewById(id("b_negative_button")) == null; i++) {
			idle();
		}
		ShadowDialog.getLatestDialog().findViewById(id("b_negative_button")).performClick();
		assertEquals(1001, awaitResult());
	}

	@Test
	public void emptyOrInvalidInputShowsItsMessageAndPaysNothing() throws Exception {
		openCardPay(1000, 2);
		// The dialog on screen before any input. Each invalid submit below must leave it as the
		// latest dialog, which shows that no confirm or result dialog was opened.
		Dialog shown = ShadowDialog.getLatestDialog();
		press("btn_submit");
		assertEquals(View.VISIBLE, find("tv_no_err_tips_aipay").getVisibility());
		// the digits of "1234 " deleted at once leave the group's space: the number is empty
		type("pay_no", "1234");
		((TextView) find("pay_no")).getEditableText().delete(0, 4);
		assertEquals("", text("pay_no"));
		// 13 digits is rejected as a number, while the 15 and 17 digits used in other tests pass.
		type("pay_no", "1234567890123");
		type("pay_pass", "123456789012345678");
		press("btn_submit");
		assertEquals(View.VISIBLE, find("tv_no_err_tips_aipay").getVisibility());
		type("pay_no", "12345678901234567");
		// A 7-digit password is rejected, while the 18 and 19 digits used elsewhere pass.
		type("pay_pass", "1234567");
		press("btn_submit");
		assertEquals(View.VISIBLE, find("tv_pwd_err_tips_aipay").getVisibility());
		assertSame(shown, ShadowDialog.getLatestDialog());

		// Back to the hub to try the game card with the same order of 1000 fen.
		PayPageHost.getInstance().pop();
		((PayHubView) current()).onSelect(method(8));
		idle();
		type("pay_no", "abcde1234567890");
		type("pay_pass", "123456789");
		press("btn_submit");
		assertEquals("请输入卡面额", ShadowToast.getTextOfLatestToast());
		// 1001 yuan is over the 1000-yuan limit. The 5 yuan tried next is under the 10-yuan order.
		type("game_card_value", "1001");
		press("btn_submit");
		assertEquals("卡面额不能超过1000元", ShadowToast.getTextOfLatestToast());
		type("game_card_value", "5");
		press("btn_submit");
		assertEquals("卡面额小于支付金额，请选择其它面额", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());

		DebugFlags.enabled = true;
		PayMethod bank = method(22);
		// 5000 fen is the 50-yuan minimum that the later toast names. It is set on the PayMethod
		// kept in the pricing reply, so it holds for the rest of this order.
		bank.minPayFee = 5000;
		PayPageHost.getInstance().pop();
		PayPageHost.getInstance().postMessage(PayPageHost.getInstance().getHandler().obtainMessage(3, 0, 0, bank));
		idle();
		// Four presets in the first row here, against three in the recharge test, with debug on
		// and the raised minimum.
		assertEquals(4, ((ViewGroup) ((ViewGroup) find("v_charge_values")).getChildAt(0)).getChildCount());
		press("btn_submit");
		assertEquals("请选择或输入1至99999元的充值金额", ShadowToast.getTextOfLatestToast());
		type("et_other_value", "20");
		// 20 yuan lies within the 1 to 99999 range but below the 50-yuan minimum, so the second
		// toast appears.
		press("btn_submit");
		assertEquals("银行卡最小充值金额为50元，请重新输入", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertTrue(results.isEmpty());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void feeRowsTakeTheirMarginsInPixelsOnce() {
		// At xhdpi a dp dimension is scaled by 2. getDimension already returns the scaled pixels,
		// so a margin scaled a second time would come out twice as large and fail the check.
		ViewGroup row = (ViewGroup) new FeeInfoAdapter(host, Arrays.asList("6.00元")).getView(0, null, null);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getChildAt(0).getLayoutParams();
		int dimen = host.getResources().getIdentifier("aipayfeeinfolist_item_margin_left_right", "dimen", host.getPackageName());
		assertEquals((int) host.getResources().getDimension(dimen), params.leftMargin);
	}
}
