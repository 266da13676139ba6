/*
 * Runs the one-click pay commands over HTTP against OneClickPayHandler behind StubServer, creating
 * a fresh order per test with a channel type and an optional bind id. Each command takes a
 * context, URL, request and callback. Result records the outcome and whether any callback ran off
 * the main thread, and await pumps the main looper until one fires. A flow must begin a session
 * and fetch the order first (openOrder), which fills AppConfig's session key, DES key, token and
 * order id that every later command uses. It then pays, requests and checks SMS codes and polls
 * through PayResultQuery; ending the session clears those fields.
 */
package com.fentenix.fastpay.task.payquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.protocol.base.ParamPair;
import com.fentenix.fastpay.protocol.request.GetCheckCodeMessageRequest;
import com.fentenix.fastpay.protocol.request.GetItemsMessageRequest;
import com.fentenix.fastpay.protocol.request.GetOrderMessageRequest;
import com.fentenix.fastpay.protocol.request.PayCheckMessageRequest;
import com.fentenix.fastpay.protocol.request.PayMessageRequest;
import com.fentenix.fastpay.response.GetItemsMessageResponse;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.response.PayMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.fastpay.task.command.BeginSessionCommand;
import com.fentenix.fastpay.task.command.EndSessionCommand;
import com.fentenix.fastpay.task.command.GetCheckCodeCommand;
import com.fentenix.fastpay.task.command.ItemsTask;
import com.fentenix.fastpay.task.command.OrderTask;
import com.fentenix.fastpay.task.command.PayCheckTask;
import com.fentenix.fastpay.task.command.PayTask;
import com.fentenix.stubserver.OneClickPayHandler;
import com.fentenix.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The one-click pay commands against the stand-in server at /one_click_pay. */
@RunWith(RobolectricTestRunner.class)
public class OneClickProtocolTest {

	private static final String URL = "http://pay.example:9988/one_click_pay";
	/**
	 * Combined with System.nanoTime in newOrder so no two orders share an id.
	 */
	private static int orders;
	private final Context context = RuntimeEnvironment.getApplication();

	/** Records what a callback got. */
	static final class Result implements ResultCallback, QueryCallback, PaymentCallback {
		/**
		 * The object passed to onSuccess(Object), that is, the response the command parsed.
		 */
		Object value;
		/**
		 * "ok", "cancel" or "code:message"; it stays null until a callback fires, which is the
		 * condition await polls.
		 */
		String outcome;
		/**
		 * Sticky: once any callback runs on another thread it stays true, so await's assertion
		 * catches it even if a later callback is on the main thread.
		 */
		boolean offMainThread;

		private void done(String what) {
			outcome = what;
			offMainThread |= Looper.myLooper() != Looper.getMainLooper();
		}

		public void onSuccess(Object result) {
			value = result;
			done("ok");
		}

		public void onFailure(int code, String msg) {
			done(code + ":" + msg);
		}

		public void onSuccess() {
			done("ok");
		}

		public void onCancel() {
			done("cancel");
		}

		public void onResult(int code, String msg) {
			done(code + ":" + msg);
		}
	}

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * A zero step runs only what is already due, without moving the looper's clock.
	 */
	private static Result await(Result result) throws InterruptedException {
		return await(result, Duration.ZERO);
	}

	/** Runs the main looper, moving its clock by step each round, until the callback fired. */
	private static Result await(Result result, Duration step) throws InterruptedException {
		// Up to 2000 rounds of a 5 ms sleep, about ten seconds of real time; the sleep gives the
		// worker thread time to finish its HTTP call and post the callback that idleFor then runs.
		for (int i = 0; i < 2000 && result.outcome == null; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(step);
		}
		assertFalse("callbacks run on the main thread", result.offMainThread);
		return result;
	}

	/**
	 * Registers an order of 1200 with the card and phone the handler checks against. As the tests
	 * show, channel type 1 with a bind id pays without an SMS code, while types 5 and 6 demand
	 * one.
	 */
	private static String newOrder(int channelType, String bindId) {
		String id = "order" + (++orders) + System.nanoTime();
		OneClickPayHandler.createOrder(id, 1200, "金币", channelType, bindId, "6222020200001234", "13800138000");
		return id;
	}

	/** Begins a session and fetches the order, as the agent does. */
	private GetOrderMessageResponse openOrder(String orderId) throws InterruptedException {
		// Fetching the order needs the session the handshake sets up, so the two run strictly one
		// after the other.
		Result session = new Result();
		BeginSessionCommand.beginSession(context, URL, session);
		assertEquals("ok", await(session).outcome);
		Result order = new Result();
		OrderTask.fetchOrder(context, URL, new GetOrderMessageRequest(orderId), order);
		assertEquals("ok", await(order).outcome);
		return (GetOrderMessageResponse) order.value;
	}

	private Result pay(PayMessageRequest request) throws InterruptedException {
		Result result = new Result();
		PayTask.requestPay(context, URL, request, result);
		return await(result);
	}

	private static ParamPair field(String name, String value) {
		ParamPair pair = new ParamPair();
		pair.name = name;
		pair.value = value;
		return pair;
	}

	@Test
	public void sessionOrderItemsAndEnd() throws Exception {
		String id = newOrder(1, null);
		GetOrderMessageResponse order = openOrder(id);
		// The handshake leaves a 24-character session key, which also becomes the DES key for
		// message bodies.
		assertEquals(24, AppConfig.sessionKey.length());
		assertEquals(AppConfig.sessionKey, AppConfig.desKey);
		assertEquals(id, AppConfig.orderId);
		assertEquals("W", order.status);
		assertEquals(Integer.valueOf(1200), order.amount);
		assertNull(order.bindId);

		Result items = new Result();
		ItemsTask.fetchItems(context, URL, new GetItemsMessageRequest("4392260012345678"), items);
		GetItemsMessageResponse fields = (GetItemsMessageResponse) await(items).value;
		// The server reports which card fields it still needs, CVN2 among them, and which it
		// already knows, with CardNum first.
		assertTrue(Arrays.asList(fields.unknownBankCardCheckList).contains("CVN2"));
		assertEquals("CardNum", ((ParamPair) fields.knownBankCardCheckList.get(0)).name);

		Result end = new Result();
		EndSessionCommand.endSession(context, URL, end);
		assertEquals("ok", await(end).outcome);
		assertNull(AppConfig.sessionKey);
		assertNull(AppConfig.tokenId);
	}

	@Test
	public void boundCardPaysAtOnceAndStaysUnpaid() throws Exception {
		String id = newOrder(1, "bind1");
		assertEquals("bind1", openOrder(id).bindId);
		PayMessageRequest wrong = new PayMessageRequest();
		wrong.bindId = "other";
		// A bind id the order doesn't carry is refused with code 5; only the part before the colon
		// is compared.
		assertEquals(5, Integer.parseInt(pay(wrong).outcome.split(":")[0]));
		PayMessageRequest request = new PayMessageRequest();
		request.bindId = "bind1";
		assertFalse(((PayMessageResponse) pay(request).value).needCodeVerify);

		Result once = new Result();
		// pay queries once: the order was never marked paid, so it reports failure and the order
		// leaves the waiting state.
		new PayResultQuery(Robolectric.buildActivity(Activity.class).setup().get(), id).pay(once);
		assertEquals("-1:订单支付失败", await(once).outcome);
		// the order is no longer waiting
		Result again = new Result();
		OrderTask.fetchOrder(context, URL, new GetOrderMessageRequest(id), again);
		assertEquals("2:command error", await(again).outcome);
	}

	@Test
	public void cardFieldsNeedSmsCodeThenPollUntilPaid() throws Exception {
		String id = newOrder(6, null);
		openOrder(id);
		Result items = new Result();
		ItemsTask.fetchItems(context, URL, new GetItemsMessageRequest("6222020200001234567"), items);
		assertEquals("ok", await(items).outcome);
		ArrayList list = new ArrayList();
		list.add(field("UserName", "张三"));
		// With only the holder's name the field list is incomplete and pay fails with code 5; the
		// certificate type, number and phone added next complete it.
		assertEquals(5, Integer.parseInt(pay(withList(list)).outcome.split(":")[0]));
		list.add(field("CDTType", "01"));
		list.add(field("CDTNum", "110101199001011234"));
		list.add(field("PhoneNum", "13900139000"));
		PayMessageResponse paid = (PayMessageResponse) pay(withList(list)).value;
		assertTrue(paid.needCodeVerify);
		assertEquals("13900139000", paid.phoneNum);
		assertEquals(60, paid.smsCheckCodeCountDown);
		// The handler now reports the order as paid, so the poll started later can succeed once
		// the right code is checked.
		OneClickPayHandler.markPaid(id);

		String first = OneClickPayHandler.smsCode(id);
		Result code = new Result();
		GetCheckCodeCommand.getCheckCode(context, URL, new GetCheckCodeMessageRequest(), code);
		assertEquals("ok", await(code).outcome);
		String sms = OneClickPayHandler.smsCode(id);
		assertEquals(6, sms.length());
		Result bad = new Result();
		// Sends a code that can't be current: the first one, unless getCheckCode reissued the same
		// value, in which case "x". Either way the check fails with 113.
		PayCheckTask.checkPay(context, URL, new PayCheckMessageRequest(sms.equals(first) ? "x" : first), bad);
		assertEquals(113, Integer.parseInt(await(bad).outcome.split(":")[0]));

		// D: polls every 5 s, 12 times, then asks whether to go on
		Result polled = new Result();
		PayResultQuery query = new PayResultQuery(Robolectric.buildActivity(Activity.class).setup().get(), id);
		query.queryPayResult(polled);
		AlertDialog ask = waitForDialog();
		// The count is 0 when the dialog shows; the negative button keeps polling, which the ok
		// reached after the right code is checked bears out.
		assertEquals(0, query.retryCount);
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Result check = new Result();
		PayCheckTask.checkPay(context, URL, new PayCheckMessageRequest(sms), check);
		assertEquals("ok", await(check).outcome);
		// Each round moves the main clock by 5 s so the scheduled polls run without waiting real
		// time.
		assertEquals("ok", await(polled, Duration.ofSeconds(5)).outcome);
		assertEquals("O", OneClickPayHandler.status(id));
	}

	@Test
	public void pollingCancelledOnTheDialog() throws Exception {
		String id = newOrder(5, "bind5");
		openOrder(id);
		PayMessageRequest request = new PayMessageRequest();
		request.bindId = "bind5";
		assertTrue(((PayMessageResponse) pay(request).value).needCodeVerify);
		Result polled = new Result();
		new PayResultQuery(Robolectric.buildActivity(Activity.class).setup().get(), id).queryPayResult(polled);
		// The neutral button stops polling and reports onCancel.
		waitForDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("cancel", await(polled).outcome);
	}

	@Test
	public void errorPaths() throws Exception {
		String id = newOrder(1, null);
		openOrder(id);
		Result waiting = new Result();
		new PayResultQuery(Robolectric.buildActivity(Activity.class).setup().get(), id).queryPayResult(waiting);
		// The order is open but never paid, so an immediate query reports code 2.
		assertEquals("2:订单异常", await(waiting).outcome);

		Result down = new Result();
		// Nothing answers at this address, so the connection failure maps to -1 and the network
		// message.
		OrderTask.fetchOrder(context, "http://pay.example:9/one_click_pay", new GetOrderMessageRequest(id), down);
		assertEquals("-1:网络连接失败，请检查网络！", await(down).outcome);

		// Appending to the session key makes the check of the reply's signature fail with -4.
		AppConfig.sessionKey += "x";
		Result forged = new Result();
		OrderTask.fetchOrder(context, URL, new GetOrderMessageRequest(id), forged);
		assertEquals("-4:response sign error", await(forged).outcome);
	}

	/**
	 * bankCardCheckList is a raw ArrayList holding ParamPair entries built by field.
	 */
	private static PayMessageRequest withList(ArrayList list) {
		PayMessageRequest request = new PayMessageRequest();
		request.bankCardCheckList = list;
		return request;
	}

	private static AlertDialog waitForDialog() throws InterruptedException {
		// Moves the main clock 5 s per round so the poll timer reaches the dialog; 3000 rounds
		// cover the twelve polls many times over. If none shows, the cast gives null and the
		// caller fails.
		for (int i = 0; i < 3000 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
