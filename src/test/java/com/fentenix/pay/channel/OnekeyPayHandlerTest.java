/*
 * Runs the one-click channel handler from order to result, reusing OneClickPayTest's screen
 * helpers and ChannelHandlersTest's Recorder against the stub servers. The first test chains three
 * orders. The first is paid with a new card. The later two open a card details screen that names
 * the card paid before: one is backed out of, and the other is paid with another card whose typed
 * details reach the form. The second test checks how the handler reports a zero amount and the
 * order server's error answers.
 */
package com.fentenix.pay.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fentenix.fastpay.ui.InputBankCarMoreInfoActivityTest;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayChannel;
import com.fentenix.oneclickpay.OneClickPayTest;
import com.fentenix.oneclickpay.SplashActivity;
import com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler;
import com.fentenix.pay.mobile.iapppaysecservice.R;
import com.fentenix.stubserver.OneClickPayHandler;
import com.fentenix.stubserver.OrderHandler;
import com.fentenix.stubserver.StubServer;

import org.json.JSONObject;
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
		// The splash screen carries the order token as payData. The server reports status W before
		// payment, and the recorder holds only orderSuccess.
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
		// The paid order is reported with the token as its id.
		assertEquals("paySuccess " + token, recorder.await("paySuccess"));

		new OnekeyPayHandler().startPay(order, recorder, activity);
		Activity details = OneClickPayTest.next(activity);
		// The next order opens a details screen whose payParam JSON names the card paid above.
		assertTrue(details.getIntent().getStringExtra("payParam").contains("\"CardNo\":\"6222020000004444777\""));
		details.onBackPressed();
		// Backing out of that screen is reported as a cancel with code -101.
		assertEquals("payCancel -101", recorder.await("payCancel"));

		// Another card (credit) typed with its details: the card step and form take them as typed.
		new OnekeyPayHandler().startPay(order, recorder, activity);
		details = OneClickPayTest.next(activity);
		// This time the token comes from payParam's TokenID and is marked paid before the details
		// are submitted.
		token = new JSONObject(details.getIntent().getStringExtra("payParam")).getString("TokenID");
		OneClickPayHandler.markPaid(token);
		// fill returns the details screen's submit button. After it, the screens started from the
		// host lead to the card input, which already holds the typed number, so next is pressed at
		// once.
		InputBankCarMoreInfoActivityTest.fill(details, "6222020000008888").performClick();
		input = OneClickPayTest.next(OneClickPayTest.next(activity));
		input.findViewById(R.id.ocp_next).performClick();
		form = OneClickPayTest.next(input);
		// Name, phone, CVV and expiry come from the details screen, leaving only the ID number and
		// the privacy box to the test.
		assertEquals("张三 13800138000 123 05/30", text(form, R.id.ocp_user_name) + " " + text(form, R.id.ocp_phone) + " "
				+ text(form, R.id.ocp_cvv) + " " + text(form, R.id.ocp_expiry));
		OneClickPayTest.type(form, R.id.ocp_id_no, "11010519491231002X");
		form.findViewById(R.id.ocp_privacy).performClick();
		form.findViewById(R.id.ocp_pay).performClick();
		assertEquals("paySuccess " + token, recorder.await("paySuccess"));
		// The server confirms that the payment used the card typed on the details screen.
		assertEquals("6222020000008888", OneClickPayHandler.paidCard(token));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void retCodeAndTokenBranches() throws Exception {
		ChannelHandlersTest.Recorder recorder = new ChannelHandlersTest.Recorder();
		// Nothing to pay: no token, success at once.
		new OnekeyPayHandler().startPay(new OrderBean("", 0, new PayChannel(4)), recorder, activity);
		recorder.await("paySuccess");
		// Code 6110 is reported through onQueryPrev together with the channel's PayType 4.
		OrderHandler.answerNext(6110, 0);
		new OnekeyPayHandler().startPay(new OrderBean("", 100, new PayChannel(4)), recorder, activity);
		assertEquals("queryPrev 6110 4", recorder.await("queryPrev"));
		// The second answerNext value shows up as the extra: 2 here, while 0 below makes the extra
		// repeat the code 5001.
		OrderHandler.answerNext(5001, 2);
		new OnekeyPayHandler().startPay(new OrderBean("", 100, new PayChannel(4)), recorder, activity);
		assertTrue(recorder.await("orderFail").startsWith("orderFail 5001 2 下单失败"));
		// The list is cleared so the next await cannot match the orderFail already recorded above.
		recorder.calls.clear();
		OrderHandler.answerNext(5001, 0);
		new OnekeyPayHandler().startPay(new OrderBean("", 100, new PayChannel(4)), recorder, activity);
		assertTrue(recorder.await("orderFail").startsWith("orderFail 5001 5001 下单失败"));
	}
}
