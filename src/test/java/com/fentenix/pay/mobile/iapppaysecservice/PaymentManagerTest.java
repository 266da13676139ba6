/*
 * Runs PaymentManager, ChannelPay, PayResultQuerier and PayResponse against StubServer's
 * GatewayHandler under Robolectric. setUp gives every test a new token and random key on the
 * OpenIdManager singleton and opens that session at the gateway, so trades from different tests
 * never meet. Every PayCallback response and every PayResultListener code goes into one list.
 * await runs the main looper and drains that list first in, first out. Tests that need a priced
 * trade get it from price first.
 */
package com.fentenix.pay.mobile.iapppaysecservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.channel.PayResultQuerier;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultListener;
import com.fentenix.pay.mobile.iapppaysecservice.http.PayResponse;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.model.PayAccount;
import com.fentenix.pay.mobile.protocol.request.ChargeListMsgRequest;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.request.PricingMessageRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;
import com.fentenix.stubserver.GatewayHandler;
import com.fentenix.stubserver.StubServer;
import com.fentenix.ui.dialog.CustomDialog;

import java.security.KeyPair;
import java.time.Duration;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

	/**
	 * Static, so the count survives JUnit creating a new instance for each test; this keeps each
	 * token unique within the run.
	 */
	private static int sessions;

	private Activity activity;
	private String token;
	/**
	 * Holds BaseResponse objects from callback alongside Integer codes from listener; each test
	 * casts what await returns to the type it expects.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final PayCallback callback = new PayCallback() {
		@Override
		public void onPayFinished(BaseResponse response) {
			results.add(response);
		}
	};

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
		token = "i6-token-" + (++sessions);
		OpenIdManager.getInstance().setTOKEN_ID(token);
		OpenIdManager.getInstance().setRANDOM_KEY("i6-random-key-" + sessions);
		// Reads the key back from OpenIdManager, so the gateway gets exactly the value set on the
		// line above.
		GatewayHandler.openSession(token, OpenIdManager.getInstance().getRANDOM_KEY());
	}

	@After
	public void tearDown() {
		// forgeSigns is static gateway state; without this reset, the forged signatures of the 996
		// test would break every later test.
		GatewayHandler.forgeSigns = false;
	}

	/** Runs the main looper until a result arrives. */
	private Object await() throws InterruptedException {
		// At most 500 rounds of idle plus 10 ms; after that the assertion below fails with "no
		// result".
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no result", !results.isEmpty());
		// Removes the result rather than reading it, so the next await waits for the next result.
		return results.remove(0);
	}

	private PricingMessageResponse price() throws InterruptedException {
		PricingMessageRequest request = new PricingMessageRequest();
		request.setAppId("3000");
		request.setWaresId(7);
		request.setQuantity(1);
		request.setPrice(600);
		request.setExOrderNo("ex-1");
		PaymentManager.getInstance().submitCharge(activity, request, callback);
		return (PricingMessageResponse) await();
	}

	private void clickLatestDialog(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// Dialog buttons are found by resource name in the app package; the idle afterwards runs
		// whatever the click posted to the main looper.
		dialog.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName()))
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pricingReturnsTheTradeWithEveryPayTypeAndTheKeys() throws Exception {
		PricingMessageResponse trade = price();
		assertEquals(0, trade.getRetCode());
		assertTrue(trade.getTransId().startsWith("T"));
		assertEquals("商品7", trade.getWaresName());
		assertEquals(600, trade.getCurrentPriceInfo().getPrice());
		int[] types = new int[trade.payMethods.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = trade.payMethods.get(i).accountType;
		}
		// Checks the nine pay types in the order the gateway sends them, not just as a set.
		assertEquals("[1, 20, 9, 21, 22, 15, 2, 8, 7]", java.util.Arrays.toString(types));
		// The private key arrives encrypted with the session's random key, and decrypting it with
		// the key set in setUp must succeed.
		assertNotNull(DesProxy.decrypt(trade.getEncryptedPrivateKey(), OpenIdManager.getInstance().getRANDOM_KEY()));
	}

	@Test
	public void preOrderGivesTheChannelItsPayInfo() throws Exception {
		OrderRequest request = new OrderRequest();
		request.transId = price().getTransId();
		request.payType = 9;
		request.amount = 600;
		new ChannelPay().startPay(activity, false, request, callback);
		OrderResponse order = (OrderResponse) await();
		assertEquals(0, order.getCode());
		assertTrue(order.orderId.startsWith("O"));
		assertTrue(order.payInfo.contains(order.orderId));
	}

	@Test
	public void anExpiredSessionShowsItsDialogAndFailsThePreOrder() throws Exception {
		// The token is replaced after setUp opened the session, so the gateway does not know it;
		// the pre-order then ends with code 9 and a dialog.
		OpenIdManager.getInstance().setTOKEN_ID("expired");
		OrderRequest request = new OrderRequest();
		request.payType = 1;
		new ChannelPay().startPay(activity, false, request, callback);
		assertEquals(9, ((OrderResponse) await()).getCode());
		// The dialog is kept before the click because clickLatestDialog looks it up again, and the
		// assertion needs this same dialog to be closed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		clickLatestDialog("b_neutral_button");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cardPrepayIsAcceptedButTheQueryFindsItUnpaid() throws Exception {
		PricingMessageResponse trade = price();
		OrderRequest request = new OrderRequest();
		request.transId = trade.getTransId();
		request.priceId = trade.getCurrentPriceInfo().getId();
		request.payType = 2;
		request.cardId = "1234567890123456";
		// The password travels DES-encrypted with the session's random key, the key the gateway
		// was given in setUp.
		request.cardPwd = DesProxy.encrypt("111122223333", OpenIdManager.getInstance().getRANDOM_KEY());
		request.cardType = "1";
		request.cardDeno = 1000;
		request.amount = 600;
		ChannelPay.startCardPay(activity, false, request, callback);
		OrderResponse prepay = (OrderResponse) await();
		assertEquals(0, prepay.getCode());
		assertEquals(request.transId, prepay.transId);

		new PayResultQuerier(activity).queryPayResult(false, prepay.transId, listener);
		// The query shows a CustomDialog before any code reaches listener, so the test waits for
		// the dialog; its neutral button then yields 1002.
		for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof CustomDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		clickLatestDialog("b_neutral_button");
		assertEquals(1002, await());
	}

	@Test
	public void balancePaymentNeedsTheBalanceAndThenTheQueryReportsPaid() throws Exception {
		PricingMessageResponse trade = price();
		OrderRequest request = new OrderRequest();
		request.transId = trade.getTransId();
		request.amount = 600;
		new ChannelPay().pay(activity, request, callback);
		OrderResponse low = (OrderResponse) await();
		// With no balance the order fails with 106 and a message ending in the balance, 0. After
		// setBalance gives 1000, which covers the 600, the same request returns 0 and the query
		// reports 1001.
		assertEquals(106, low.getRetCode());
		assertEquals("余额不足:0", low.message);

		GatewayHandler.setBalance(token, 1000);
		new ChannelPay().pay(activity, request, callback);
		assertEquals(0, ((OrderResponse) await()).getRetCode());

		new PayResultQuerier(activity).queryPayResult(false, trade.getTransId(), listener);
		assertEquals(1001, await());
	}

	@Test
	public void queryOfAnUnknownTradeEndsWith10032() throws Exception {
		new PayResultQuerier(activity).queryPayResult(false, "no-such-trade", listener);
		assertEquals(10032, await());
	}

	@Test
	public void withoutNetworkTheQueryRetriesThenItsTimeOutDialogCancelsWith1004() throws Exception {
		PrefsHelper prefs = new PrefsHelper(activity);
		// Both settings are stored as strings: a query period of 1 and a limit of 2. The loop
		// below idles 0, 1 and 1 seconds, so the time-out dialog must be absent at 0 s and at 1 s
		// and present by 2 s.
		prefs.putString("query_pertime_period", "1");
		prefs.putString("query_max_times", "2");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, submitOrder answers -2 through callback before any query
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		PaymentManager.getInstance().submitOrder(activity, new ChargeListMsgRequest(), callback);
		assertEquals(-2, ((BaseResponse) await()).getRetCode());

		new PayResultQuerier(activity).queryPayResult(true, "T1", listener);
		for (int query = 1; query <= 3; query++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(query == 1 ? 0 : 1));
			// two retries a second apart, then the time-out dialog
			assertEquals(query == 3, ShadowDialog.getLatestDialog() instanceof CustomDialog);
		}
		// Nothing reaches listener until the time-out dialog is answered; its negative button
		// gives 1004.
		assertTrue(results.isEmpty());
		clickLatestDialog("b_negative_button");
		assertEquals(1004, await());
	}

	@Test
	public void chargeListGivesTheRechargeAccounts() throws Exception {
		ChargeListMsgRequest request = new ChargeListMsgRequest();
		request.encryptedKey = DesProxy.encrypt("net-1", OpenIdManager.getInstance().getRANDOM_KEY());
		PaymentManager.getInstance().submitOrder(activity, request, callback);
		OrderResponse list = (OrderResponse) await();
		assertEquals(1, list.statusCode);
		assertEquals(8, list.getAccountList().size());
		// The list holds eight recharge accounts, and findAccount finds none of account type 7.
		assertTrue(PayAccount.findAccount(list.getAccountList(), 7) == null);
	}

	@Test
	public void replyOfCommand1IsCheckedWithTheServerKeyAndReply33041IsNot() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		KeyPair pair = generator.generateKeyPair();
		// A 512-bit pair plays the server. Its public half, as hex exponent and modulus, goes into
		// the KeyConfig singleton, and its private half signs the body digest through
		// DesProxy.encryptSign.
		RSAPrivateKey server = (RSAPrivateKey) pair.getPrivate();
		KeyConfig.getInstance().setServerPublicKey(((RSAPublicKey) pair.getPublic()).getPublicExponent().toString(16));
		KeyConfig.getInstance().setServerModulus(server.getModulus().toString(16));
		String body = "{\"Header\":{\"CommandID\":32769,\"RetCode\":0}}";
		String sign = DesProxy.encryptSign(DesProxy.digest(body), server.getPrivateExponent().toString(16),
				server.getModulus().toString(16));
		PayResponse reply = new PayResponse(sign, body);
		// The result code matches the body's CommandID, 32769; with the untouched body, the check
		// passes.
		reply.setResultCode(32769);
		assertTrue(reply.checkBodySign("any"));
		// Replacing "0}" turns RetCode 0 into 1 while the old signature stays, so the check fails.
		// With result code 33041 the same mismatched pair passes, so that code is not held to the
		// signature.
		reply = new PayResponse(sign, body.replace("0}", "1}"));
		reply.setResultCode(32769);
		assertFalse(reply.checkBodySign("any"));
		reply.setResultCode(33041);
		assertTrue(reply.checkBodySign("any"));
	}

	@Test
	public void aReplyWithAnEmptyBodySignFailsItsCheck() throws Exception {
		// An empty sign fails the check even though the body is well formed.
		PayResponse reply = new PayResponse("", "{\"Header\":{\"CommandID\":33539,\"RetCode\":0}}");
		reply.setResultCode(33539);
		assertFalse(reply.checkBodySign("any"));
	}

	@Test
	public void aReplyWithABadBodySignGives996() throws Exception {
		// Makes GatewayHandler send wrong signatures; submitOrder then reports 996, and tearDown
		// resets the flag.
		GatewayHandler.forgeSigns = true;
		PaymentManager.getInstance().submitOrder(activity, new ChargeListMsgRequest(), callback);
		assertEquals(996, ((BaseResponse) await()).getRetCode());
	}
}
