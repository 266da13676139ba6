/*
 * Exercises the account dialogs of IpayAccountApi and SDKApi by filling their fields and clicking
 * their buttons, with requests answered by the stub account server. Each test drives the most
 * recently shown dialog through dialog(), fill and click. awaitResult runs the main looper until a
 * callback has added a line to results. Register answers are recorded as code:message and login
 * answers as code:message:userId, so one string assertion checks every field. The account
 * singleton is reset before each test, while the server is started once for the class.
 */
package com.fentenix.openid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.mpay.ifmgr.IAccountExCallback;
import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.R;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.request.ChargeListMsgRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.stubserver.GatewayHandler;
import com.fentenix.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The login and register dialogs, typed into and clicked, and the end of session, against the
 * stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

	private Activity activity;
	private final List<String> results = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() {
		// IpayAccountApi is a singleton, so its active flag, name, id and balance are cleared to
		// keep one test's login from leaking into the next.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		IpayAccountApi api = IpayAccountApi.getInstance();
		api.mIsActive = false;
		api.mUserName = null;
		api.mUserID = 0;
		api.mBalance = 0;
	}

	private final IAccountCallback registerResult = new IAccountCallback() {
		@Override
		public void onCallBack(int code, String msg) {
			results.add(code + ":" + msg);
		}
	};

	private final IAccountExCallback loginResult = new IAccountExCallback() {
		@Override
		public void onCallBack(int code, String msg, long userId) {
			results.add(code + ":" + msg + ":" + userId);
		}
	};

	private static Dialog dialog() {
		// This is always the latest dialog shown, so when one dialog opens another, the earlier
		// one must be held in a variable.
		return ShadowDialog.getLatestDialog();
	}

	private static void fill(String name, String pwd) {
		((EditText) dialog().findViewById(R.id.aiapy_name_et)).setText(name);
		((EditText) dialog().findViewById(R.id.aiapy_password_et)).setText(pwd);
	}

	private static void click(int buttonId) {
		dialog().findViewById(buttonId).performClick();
		// Idling runs what the click posted, such as a toast or a dialog closing, before the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the callback has answered (the request runs on a worker). */
	private void awaitResult() throws InterruptedException {
		// This allows at most 500 rounds of 10 ms, about five seconds. On timeout it returns
		// quietly, and the following results.get(0) fails instead.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void registeredAccountLogsInWithTheCachedCredentialAndAWrongPasswordIsRefused() throws Exception {
		IpayAccountApi.getInstance().RegisterUI(activity, registerResult, false, false);
		fill("player01", "secret01");
		// This ticks the agreement box; the register dialog refuses to submit without it, as the
		// last test shows.
		click(R.id.aipay_protol_cb);
		click(R.id.b_positive_button);
		awaitResult();
		assertEquals("0:player01", results.get(0));
		assertTrue(IpayAccountApi.getInstance().mIsActive);
		long userId = IpayAccountApi.getInstance().mUserID;

		// The login dialog is pre-filled with the cached account; its credential shows as stars.
		results.clear();
		SDKApi.loginUI(activity, loginResult, true);
		assertEquals("player01", ((EditText) dialog().findViewById(R.id.aiapy_name_et)).getText().toString());
		// Twelve stars are shown for the eight-character password secret01, so the mask does not
		// give away the password's length.
		assertEquals("************", ((EditText) dialog().findViewById(R.id.aiapy_password_et)).getText().toString());
		click(R.id.b_positive_button);
		awaitResult();
		assertEquals("0:player01:" + userId, results.get(0));
		assertTrue(IpayAccountApi.getInstance().mIsActive);

		results.clear();
		IpayAccountApi.getInstance().loginUIInPayHub(activity, loginResult);
		fill("player01", "wrongpwd");
		click(R.id.b_positive_button);
		awaitResult();
		// A wrong password answers code 1 and user id 0.
		assertEquals("1:用户名或密码错误:0", results.get(0));
	}

	@Test
	public void twoRegisteredAccountsGetTwoIdsAndEachLogsInWithItsOwn() throws Exception {
		String[] names = { "zhangwei88", "lina2025x" };
		long[] ids = new long[2];
		for (int i = 0; i < 2; i++) {
			results.clear();
			SDKApi.loginUI(activity, loginResult, true);
			// From the login dialog, the negative button opens registration, and its result still
			// arrives through the login callback with the new id.
			click(R.id.b_negative_button);
			fill(names[i], "secret" + i);
			click(R.id.aipay_protol_cb);
			click(R.id.b_positive_button);
			awaitResult();
			ids[i] = IpayAccountApi.getInstance().mUserID;
			assertEquals("0:" + names[i] + ":" + ids[i], results.get(0));
		}
		// Distinct ids show that each registration creates its own account. The loop below logs
		// each one in by its name and password.
		assertTrue(ids[0] != ids[1]);
		for (int i = 0; i < 2; i++) {
			results.clear();
			IpayAccountApi.getInstance().loginUIInPayHub(activity, loginResult);
			fill(names[i], "secret" + i);
			click(R.id.b_positive_button);
			awaitResult();
			assertEquals("0:" + names[i] + ":" + ids[i], results.get(0));
		}
	}

	@Test
	public void endOfSessionClosesTheGatewaySession() throws Exception {
		// The session is opened on the stub gateway, and its token and key are set on the client
		// before it is ended.
		GatewayHandler.openSession("ended-token", "ended-key");
		OpenIdManager.getInstance().setTOKEN_ID("ended-token");
		OpenIdManager.getInstance().setRANDOM_KEY("ended-key");
		OpenIdSTask.getInstance().endSession(activity);
		// Requests run one after another, so this one goes out after the end of session.
		PaymentManager.getInstance().submitOrder(activity, new ChargeListMsgRequest(), new PayCallback() {
			@Override
			public void onPayFinished(BaseResponse response) {
				results.add("" + response.getRetCode());
			}
		});
		awaitResult();
		// A single entry of 9 shows that the later request got RetCode 9 and that its callback ran
		// once.
		assertEquals("[9]", results.toString());
	}

	@Test
	public void shortInputAndUncheckedAgreementAreRefusedAndBackCancels() throws Exception {
		IpayAccountApi.getInstance().loginUIInPayHub(activity, loginResult);
		// Five characters fall below the six-character minimum, so a toast refuses the input
		// without sending a request.
		fill("player02", "12345");
		click(R.id.b_positive_button);
		assertEquals("用户名或密码至少6位，请重新输入", ShadowToast.getTextOfLatestToast());
		// Back is sent as a down and up pair, which closes the dialog and reports a cancel with
		// code 2 and user id 0.
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[2:取消登录:0]", results.toString());

		results.clear();
		IpayAccountApi.getInstance().RegisterUI(activity, registerResult, false, false);
		// This is kept because the agreement dialog opened below becomes the latest one.
		Dialog register = dialog();
		fill("player02", "secret02");
		click(R.id.b_positive_button);
		assertEquals("您尚未接受服务协议", ShadowToast.getTextOfLatestToast());
		// Without the ticked agreement, nothing is sent and no callback runs.
		assertTrue(results.isEmpty());

		// The agreement link shows the asset's text.
		register.findViewById(R.id.aipay_protol_tv).performClick();
		TextView agreement = (TextView) dialog().findViewById(R.id.tv_message);
		assertTrue(agreement.getText().toString().startsWith("用户注册协议"));

		// Cancelling registration reports code 2 with no user id, since the register callback has
		// none.
		register.findViewById(R.id.b_negative_button).performClick();
		assertEquals("[2:取消注册]", results.toString());
	}
}
