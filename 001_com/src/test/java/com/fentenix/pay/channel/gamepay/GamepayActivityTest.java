package com.fentenix.pay.channel.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.pay.channel.ChannelHandlersTest.Recorder;
import com.fentenix.stubserver.OrderHandler;
import com.fentenix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamepayActivityTest {

	@Test
	public void cardScreenPlacesTheOrderWithTheCardOrIsLeft() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Recorder recorder = new Recorder();
		new GamePayHandler().startPay(new OrderBean("wares1", 1000, new PayChannel(2)), recorder, activity);
		ActivityController<GamepayActivity> controller = Robolectric
				.buildActivity(GamepayActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		Nocard_pay payView = (Nocard_pay) ((ViewGroup) controller.get().findViewById(android.R.id.content))
				.getChildAt(0);
		payView.cardNoInput.getText().append("12345678");
		payView.cardPwdInput.getText().append("87654321");

		// Unpaid card: the payment fails.
		payView.payButton.performClick();
		assertEquals("payFail 5002 充值卡支付失败", recorder.await("payFail"));
		assertTrue(controller.get().isFinishing());

		new GamePayHandler().startPay(new OrderBean("wares1", 1000, new PayChannel(2)), recorder, activity);
		payView = (Nocard_pay) ((ViewGroup) Robolectric
				.buildActivity(GamepayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		payView.cardNoInput.getText().append("1234 5678 9");
		payView.cardPwdInput.getText().append("87654321");
		OrderHandler.payCardNext();
		payView.payButton.performClick();
		String call = recorder.await("paySuccess");
		assertEquals("123456789", OrderHandler.order(call.substring(call.lastIndexOf(' ') + 1)).getString("CardNo"));

		new GamePayHandler().startPay(new OrderBean("", 1000, new PayChannel(1)), recorder, activity);
		Robolectric.buildActivity(GamepayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
				.onBackPressed();
		assertEquals("payCancel -101", recorder.await("payCancel"));
	}
}
