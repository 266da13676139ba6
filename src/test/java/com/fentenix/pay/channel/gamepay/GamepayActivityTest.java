/*
 * Opens the card-payment screen through GamePayHandler under Robolectric, fills in its fields and
 * checks what one shared Recorder hears for three orders served by StubServer. First the test
 * starts StubServer, initialises SDKApi on a plain host activity and waits for Prefetch to leave
 * DEALING, because the card screens show data fetched in that step. Each open call turns the
 * intent GamePayHandler starts from host into a running GamepayActivity.
 */
package com.fentenix.pay.channel.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.pay.channel.ChannelHandlersTest.Recorder;
import com.fentenix.pay.mobile.iapppaysecservice.prefetch.Prefetch;
import com.fentenix.stubserver.OrderHandler;
import com.fentenix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamepayActivityTest {

	/**
	 * The activity open launches from; the test builds it before the first open call.
	 */
	private Activity host;

	/** The card screen GamePayHandler opens for this order. */
	private GamepayActivity open(OrderBean order, Recorder recorder) {
		new GamePayHandler().startPay(order, recorder, host);
		// getNextStartedActivity removes the intent it returns, so each open uses exactly the one
		// startPay just recorded; setup then runs the screen through create, start and resume.
		return Robolectric.buildActivity(GamepayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	private static View find(Activity screen, String id) {
		return screen.findViewById(ResourceHelper.getId(screen, id));
	}

	private static void type(Activity screen, String id, String text) {
		((TextView) find(screen, id)).setText(text);
	}

	@Test
	public void cardScreenPlacesTheOrderWithTheCardOrIsLeft() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		SDKApi.init(host, SDKApi.PORTRAIT, "3000");
		// the session ahead of the cashier brings the card lists and face values
		SDKApi.preGettingData(host);
		// Polls at most 500 times with a 10 ms sleep, about five seconds, and carries on without
		// failing if Prefetch is still DEALING.
		for (int i = 0; i < 500 && Prefetch.state == Prefetch.State.DEALING; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Recorder recorder = new Recorder();

		// Game card (盛大卡: 15-digit number, 9-digit password) of the order's value, unpaid: it fails.
		GamepayActivity screen = open(new OrderBean("wares1", 1000, new PayChannel(2)), recorder);
		assertEquals(View.VISIBLE, find(screen, "game_card_layout").getVisibility());
		type(screen, "game_card_value", "10");
		type(screen, "pay_no", "123456789012345");
		type(screen, "pay_pass", "123456789");
		// The number field shows its 15 digits in groups of four: 4 + 4 + 4 + 3 gives the three
		// spaces.
		assertEquals("1234 5678 9012 345", ((TextView) find(screen, "pay_no")).getText().toString());
		find(screen, "btn_submit").performClick();
		assertEquals("payFail 5002 充值卡支付失败", recorder.await("payFail"));
		assertTrue(screen.isFinishing());

		screen = open(new OrderBean("wares1", 1000, new PayChannel(2)), recorder);
		type(screen, "game_card_value", "10");
		type(screen, "pay_no", "123456789012345");
		type(screen, "pay_pass", "123456789");
		// This is the only step that differs from the failing attempt above, so the paySuccess
		// below depends on it.
		OrderHandler.payCardNext();
		find(screen, "btn_submit").performClick();
		String call = recorder.await("paySuccess");
		// The order key is the last space-separated word of the success call; the stored CardNo
		// has no spaces, so the grouping in the field is for display only.
		assertEquals("123456789012345",
				OrderHandler.order(call.substring(call.lastIndexOf(' ') + 1)).getString("CardNo"));

		// Phone recharge card: the title's back button leaves the order.
		screen = open(new OrderBean("", 1000, new PayChannel(1)), recorder);
		// The order amount of 1000 shows here as a face value of 10.
		assertEquals("10元", ((TextView) find(screen, "faceValue")).getText().toString());
		find(screen, "iv_leftbutton_aipay").performClick();
		assertEquals("payCancel -101", recorder.await("payCancel"));
	}
}
