package com.fentenix.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.oneclickpay.PayUtil;
import com.fentenix.oneclickpay.SplashActivity;
import com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler;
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
	public void theOrderTokenGoesToTheOneClickScreensAndTheirEndComesBack() throws Exception {
		ChannelHandlersTest.Recorder recorder = new ChannelHandlersTest.Recorder();
		new OnekeyPayHandler().startPay(new OrderBean("wares1", 600, new PayChannel(4)), recorder, activity);
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		String token = started.getStringExtra("payData");
		assertEquals("W", OneClickPayHandler.status(token));
		assertEquals("[orderSuccess]", recorder.calls.toString());

		PayUtil.mPayCallBack.paysucess();
		assertEquals("paySuccess " + token, recorder.calls.get(1));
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
