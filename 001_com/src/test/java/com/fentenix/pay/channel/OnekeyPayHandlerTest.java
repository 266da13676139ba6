package com.fentenix.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.oneclickpay.OneClickPayTest;
import com.fentenix.oneclickpay.SplashActivity;
import com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler;
import com.fentenix.pay.mobile.iapppaysecservice.R;
import com.fentenix.stubserver.OneClickPayHandler;
import com.fentenix.stubserver.OrderHandler;
import com.fentenix.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnekeyPayHandlerTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).create().get();
	}

	@Test
	public void aCardPaidByOneClickIsAskedForItsDetailsInTheNextOrders() throws Exception {
		ChannelHandlersTest.Recorder recorder = new ChannelHandlersTest.Recorder();
		OrderBean order = new OrderBean("wares1", 600, new PayChannel(4));
		new OnekeyPayHandler().startPay(order, recorder, activity);
		Activity splash = OneClickPayTest.next(activity);
		assertTrue(splash instanceof SplashActivity);
		String token = splash.getIntent().getStringExtra("payData");
		assertEquals("W", OneClickPayHandler.status(token));
		assertEquals("[orderSuccess]", recorder.calls.toString());
		// A new card pays (marked paid) and so is named in the terminal's next orders.
		OneClickPayHandler.markPaid(token);
		Activity input = OneClickPayTest.next(splash);
		OneClickPayTest.type(input, R.id.ocp_card_no, "6222020000004444777");
		input.findViewById(R.id.ocp_next).performClick();
		Activity form = OneClickPayTest.next(input);
		OneClickPayTest.fillForm(form);
		form.findViewById(R.id.ocp_pay).performClick();
		assertEquals("paySuccess " + token, recorder.await("paySuccess"));

		new OnekeyPayHandler().startPay(order, recorder, activity);
		Activity details = OneClickPayTest.next(activity);
		assertTrue(details.getIntent().getStringExtra("payParam").contains("\"CardNo\":\"6222020000004444777\""));
		details.onBackPressed();
		assertEquals("payCancel -101", recorder.await("payCancel"));
	}

	@Test
	public void retCodeAndTokenBranches() throws Exception {
		ChannelHandlersTest.Recorder recorder = new ChannelHandlersTest.Recorder();
		// Nothing to pay: no token, success at once.
		new OnekeyPayHandler().startPay(new OrderBean("", 0, new PayChannel(4)), recorder, activity);
		recorder.await("paySuccess");
		OrderHandler.answerNext(6110, 0);
		new OnekeyPayHandler().startPay(new OrderBean("", 100, new PayChannel(4)), recorder, activity);
		assertEquals("queryPrev 6110 4", recorder.await("queryPrev"));
		OrderHandler.answerNext(5001, 2);
		new OnekeyPayHandler().startPay(new OrderBean("", 100, new PayChannel(4)), recorder, activity);
		assertTrue(recorder.await("orderFail").startsWith("orderFail 5001 2 下单失败"));
		recorder.calls.clear();
		OrderHandler.answerNext(5001, 0);
		new OnekeyPayHandler().startPay(new OrderBean("", 100, new PayChannel(4)), recorder, activity);
		assertTrue(recorder.await("orderFail").startsWith("orderFail 5001 5001 下单失败"));
	}
}
