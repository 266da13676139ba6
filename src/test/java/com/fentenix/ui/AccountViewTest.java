package com.fentenix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.R;
import com.fentenix.plat.MyApplication;
import com.fentenix.stubserver.GatewayHandler;
import com.fentenix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account page (PayPageHost message 7) against the stand-in account server and gateway. */
@RunWith(RobolectricTestRunner.class)
public class AccountViewTest {

	/**
	 * Root view given to PayPageHost; shown() reads the current page as its first child. Each test
	 * assigns it before posting a message.
	 */
	private FrameLayout container;

	private interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds (requests run on a worker). */
	private static void await(Condition condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before the assertion below fails the
		// test.
		for (int i = 0; i < 500 && !condition.holds(); i++) {
			Thread.sleep(10);
			// Idling runs whatever the worker posted back to the main thread, such as the page
			// update after a reply.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.holds());
	}

	private View shown() {
		return container.getChildAt(0);
	}

	private void click(int id) {
		shown().findViewById(id).performClick();
		// Runs the work the click posted, such as a page switch, so the caller sees its result in
		// shown().
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unregisteredBalanceIsRegisteredThenLinksAndChargeListOpen() throws Exception {
		StubServer.start();
		// The gateway answers only tokens in its session map and refuses any other with code 9.
		// The client's OpenIdManager is therefore given the same token and key that this call
		// stores there.
		GatewayHandler.openSession("account-page", "account-key");
		OpenIdManager.getInstance().setTOKEN_ID("account-page");
		OpenIdManager.getInstance().setRANDOM_KEY("account-key");
		IpayAccountApi.getInstance().mIsActive = false;
		IpayAccountApi.getInstance().mBalance = 125;
		MyApplication.getInstance().isSupportWallet = true;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		PayPageHost host = new PayPageHost(activity, container);

		Message message = new Message();
		message.what = 7;
		// Message 7 asks the host for the account page. The host handles it on the main looper,
		// hence the idle that follows.
		host.postMessage(message);
		shadowOf(Looper.getMainLooper()).idle();
		final AccountView page = (AccountView) shown();
		assertEquals("您的账户还有余额125币，注册后可在其他设备使用",
				((TextView) page.findViewById(R.id.tv_reason_aipay)).getText().toString());

		// The register prompt (AccountRegisterListener) registers the user; the page shows it.
		click(R.id.tv_register_aipay);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.aiapy_name_et)).setText("player03");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.aiapy_password_et)).setText("secret03");
		// Ticks the protocol checkbox before confirming. The confirm sends the register request
		// off the main thread, so the next step polls instead of idling once.
		ShadowDialog.getLatestDialog().findViewById(R.id.aipay_protol_cb).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.b_positive_button).performClick();
		await(new Condition() {
			public boolean holds() {
				// The account block is waited on as the sign that the register reply has arrived
				// and been applied.
				return page.accountInfoLayout.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("player03", page.nameView.getText().toString());
		assertEquals("12.5", page.balanceView.getText().toString());
		assertEquals("币", page.unitView.getText().toString());

		click(R.id.tv_service_aipay);
		assertTrue(shown() instanceof ServiceCenterView);
		// The left button returns to the account page, so the about link can be clicked on it
		// next.
		click(R.id.iv_leftbutton_aipay);
		click(R.id.tv_about_aipay);
		// An exact class comparison: a subclass of AboutView would fail it, unlike the instanceof
		// checks used elsewhere.
		assertTrue(shown().getClass() == AboutView.class);
		click(R.id.iv_leftbutton_aipay);
		assertTrue(shown() == page);

		// Page 1: the charge list from the gateway (every type but the balance itself).
		click(R.id.tv_charge_aipay);
		// The list fills from the gateway's charge list (command 772). Waiting for a non-zero
		// count covers the request's round trip.
		final ListView list = (ListView) page.findViewById(R.id.ll_paytype_aipay);
		await(new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(6, list.getAdapter().getCount());

		// Choosing the first (Alipay) opens the recharge screen.
		list.getChildAt(0).findViewById(R.id.rl_normal_item_aipay).performClick();
		// The row's click posts the switch to the recharge screen; idling applies it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof ChargeView);
	}

	@Test
	public void withoutWalletSupportThePageOffersNoCharge() throws Exception {
		StubServer.start();
		IpayAccountApi.getInstance().mIsActive = false;
		IpayAccountApi.getInstance().mBalance = 0;
		MyApplication.getInstance().isSupportWallet = false;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		Message message = new Message();
		message.what = 7;
		new PayPageHost(activity, container).postMessage(message);
		shadowOf(Looper.getMainLooper()).idle();
		// INVISIBLE rather than GONE, so the hidden link still keeps its space in the layout.
		assertEquals(View.INVISIBLE, shown().findViewById(R.id.tv_charge_aipay).getVisibility());
	}
}
