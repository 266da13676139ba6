/*
 * Runs the Alipay channel handler against the stub order server and an Alipay SDK replacement, and
 * checks the HTTP wrapper's error answer. Recorder turns each PayCallback call into one string.
 * Its await runs the main looper until the latest string has the wanted prefix, so a whole outcome
 * is asserted in one comparison. A test places an order, reads its id back from the recorded call,
 * and asks OrderHandler what the server stored for it.
 */
package com.fentenix.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse.ViewSchema;
import com.fentenix.network.HttpConnectWrapper;
import com.fentenix.pay.channel.alipay.AliPayHandler;
import com.fentenix.plat.MyApplication;
import com.fentenix.stubserver.OrderHandler;
import com.fentenix.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelHandlersTest {

	/** Writes each call as "name arguments" in order. */
	public static final class Recorder implements PayCallback {
		/**
		 * Calls are appended from the main looper during await. A test clears the list when an
		 * earlier line could match its next await.
		 */
		public final List<String> calls = new ArrayList<String>();

		public void OnorderSuccess() {
			calls.add("orderSuccess");
		}

		public void onOrderFail(String orderId, int retCode, String msg, int extra, ViewSchema vs) {
			calls.add("orderFail " + retCode + " " + extra + " " + msg + " " + orderId);
		}

		public void onQueryPrev(String orderId, PayChannel channel, int retCode, String msg) {
			calls.add("queryPrev " + retCode + " " + channel.PayType);
		}

		public void onPaySuccess(String orderId, ViewSchema vs) {
			calls.add("paySuccess " + orderId);
		}

		public void onPayFail(String orderId, int code, String msg, ViewSchema vs) {
			calls.add("payFail " + code + " " + msg);
		}

		public void onPayCancel(int code) {
			calls.add("payCancel " + code);
		}

		/** Runs the main looper until the last call is of the given name. */
		public String await(String name) throws InterruptedException {
			// This waits about five seconds. Only the last call is checked, so an older call of
			// the same name left at the end would match at once.
			for (int i = 0; i < 500; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!calls.isEmpty() && calls.get(calls.size() - 1).startsWith(name)) {
					return calls.get(calls.size() - 1);
				}
				Thread.sleep(10);
			}
			throw new AssertionError("no " + name + " in " + calls);
		}
	}

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).create().get();
		// The order the server stores carries this value as AppID, as the first test checks.
		MyApplication.getInstance().AppId = "3001";
	}

	static String orderIdOf(String call) {
		// Takes everything after the last space, so the id must be the last word: "paySuccess X1"
		// gives X1.
		return call.substring(call.lastIndexOf(' ') + 1);
	}

	@Test
	public void aliPayPlacesTheOrderThenPaysOrIsCancelled() throws Exception {
		Recorder recorder = new Recorder();
		// This makes the SDK pay the next call. The second order below goes without it and is
		// cancelled with 6001.
		PayTask.payNext();
		new AliPayHandler().startPay(new OrderBean("wares1", 600, new PayChannel(3)), recorder, activity);
		String orderId = orderIdOf(recorder.await("paySuccess"));
		JSONObject order = OrderHandler.order(orderId);
		assertEquals(600, order.getInt("Price"));
		assertEquals(3, order.getInt("PayType"));
		assertEquals("3001", order.getString("AppID"));

		// Nothing marked paid: the Alipay stand-in answers 6001.
		new AliPayHandler().startPay(new OrderBean("", 100, new PayChannel(3)), recorder, activity);
		assertEquals("payCancel 6001", recorder.await("payCancel"));
	}

	@Test
	public void aliPayRefusedOrderAndResultStatuses() throws Exception {
		Recorder recorder = new Recorder();
		// Before the SDK's init there is no config: nothing is ordered.
		MyApplication.getInstance().AppId = null;
		// With no AppId, the handler sends nothing, so there is nothing to await. A fixed 200 ms
		// wait and one idle come before checking that no call was made.
		new AliPayHandler().startPay(new OrderBean("wares1", 600, new PayChannel(3)), recorder, activity);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorder.calls.isEmpty());
		MyApplication.getInstance().AppId = "3001";
		// The next order is answered with 5001. The failure reports 5001 twice, followed by an
		// order id starting with OD.
		OrderHandler.answerNext(5001, 0);
		AliPayHandler handler = new AliPayHandler();
		handler.startPay(new OrderBean("wares1", 600, new PayChannel(3)), recorder, activity);
		assertTrue(recorder.await("orderFail").startsWith("orderFail 5001 5001 您使用支付宝的渠道不可用。 OD"));

		handler.startPay(new OrderBean("wares1", 600, new PayChannel(3)), recorder, activity);
		recorder.await("payCancel");
		// The private field handler is read by reflection and given result maps directly.
		// handleMessage runs synchronously, so the last recorded call can be compared at once.
		Field field = AliPayHandler.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler payHandler = (Handler) field.get(handler);
		// The status codes map to outcomes: 8000 and 6002 keep their codes, an empty status
		// becomes 4000 with the load-failure message, and 4000 itself is a plain failure.
		String[][] cases = { { "8000", "payFail 8000 正在处理中" }, { "6002", "payFail 6002 网络连接出错" },
				{ "", "payFail 4000 支付宝加载失败,请重试" }, { "4000", "payFail 4000 支付失败" } };
		for (String[] c : cases) {
			Map<String, String> result = new HashMap<String, String>();
			result.put("resultStatus", c[0]);
			payHandler.handleMessage(Message.obtain(payHandler, 1, result));
			assertEquals(c[1], recorder.calls.get(recorder.calls.size() - 1));
		}
	}

	@Test
	public void httpPostGivesTheErrorJsonOnANon200Answer() throws Exception {
		// The wrapper returns a JSON error string with RetCode INVIAL_RSP_RETCODE instead of
		// throwing, so the answer is parsed directly.
		String answer = new HttpConnectWrapper().httpPost("http://gateway.example:9988/none", "{}", null, 2);
		assertEquals(HttpConnectWrapper.INVIAL_RSP_RETCODE, new JSONObject(answer).getInt("RetCode"));
	}
}
