/*
 * Drives the one-click payment screens end to end under Robolectric. Each test seeds an order on
 * the stub server, calls PayUtil.pay from a blank host activity, then walks the chain of started
 * activities with next, typing into fields and clicking buttons. await runs the main looper by
 * hand while the client's worker threads reach the server, and Result records the outcome the
 * screens report. receiveSms, click, firstPicker and keypad fake the phone's SMS broadcast and
 * reach into dialogs and popup windows that findViewById on an activity cannot see. The server is
 * started once for the class, and the Yintong SDK's paid flag is reset when it stops.
 */
package com.fentenix.oneclickpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentenix.fastpay.util.SmsCallback;
import com.fentenix.fastpay.util.SmsCodeReader;
import com.fentenix.pay.mobile.iapppaysecservice.R;
import com.fentenix.stubserver.OneClickPayHandler;
import com.fentenix.stubserver.StubServer;
import com.yintong.pay.sdk.PaymentHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.util.concurrent.Callable;

/** The one-click pay jobs from PayUtil.pay through the screens, against the stand-in server and SDK. */
@RunWith(RobolectricTestRunner.class)
public class OneClickPayTest {

	/** Records what the screens hand back. */
	static final class Result implements IPayCallBack {
		/**
		 * Volatile because the callbacks may write it off the test thread while await polls it.
		 * Null means no outcome yet, which several tests assert before their last click.
		 */
		volatile String value;

		public void paysucess() {
			value = "success";
		}

		public void payfailed(int reason, String error) {
			// Only the message is kept, so a failure is checked by its "failed:" prefix.
			value = "failed:" + error;
		}

		public void paycancel() {
			value = "cancel";
		}
	}

	/**
	 * JUnit makes a new test instance for each test, so every test starts with an empty Result.
	 */
	private final Result result = new Result();

	@BeforeClass
	public static void startServer() throws Exception {
		// other builds on this machine may hold the port for a while
		for (int tries = 0;; tries++) {
			try {
				// There are up to 61 attempts one second apart. After a BindException the partly
				// started server is stopped before the next try, and the failure with tries at 60
				// is rethrown, which fails the whole class.
				StubServer.start();
				return;
			} catch (BindException e) {
				StubServer.stop();
				if (tries == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		// The SDK's paid flag is static, so clearing it keeps later test classes from inheriting a
		// paid state.
		PaymentHandler.setPaid(false);
		StubServer.stop();
	}

	/** Runs the main looper until the condition holds (the client's threads answer meanwhile). */
	static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is fifteen seconds. Each round runs what the worker threads posted to the
		// main looper, then sleeps 20 ms so they can progress. The assertion fails the test once
		// the deadline has passed.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for the screen the given one starts and creates it. */
	public static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so each pending start is returned
				// once. Null means the screen has not been started yet.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// The started intent must name an explicit component. Its class is built with that same
		// intent so the extras reach the new screen, and setup takes it through create, start and
		// resume.
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	private Activity startPay(String token) throws Exception {
		// A bare activity acts as the caller, and next returns the first screen PayUtil.pay starts
		// from it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new PayUtil().pay(host, token, result);
		return next(host);
	}

	private void awaitResult() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return result.value != null;
			}
		});
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Fills the card form's shown fields and ticks the privacy box. */
	public static void fillForm(Activity form) {
		type(form, R.id.ocp_user_name, "张三");
		type(form, R.id.ocp_id_no, "11010519491231002X");
		type(form, R.id.ocp_phone, "13800138000");
		form.findViewById(R.id.ocp_privacy).performClick();
	}

	private Activity enterCard(String token, String cardNo) throws Exception {
		// startPay yields the first screen, and the card input screen is started by it. Which form
		// follows the next button depends on the card number, as the tests' instanceof checks
		// show.
		Activity input = next(startPay(token));
		assertTrue(input instanceof InputCardActivity);
		type(input, R.id.ocp_card_no, cardNo);
		input.findViewById(R.id.ocp_next).performClick();
		return next(input);
	}

	/** An SMS as the phone delivers it: a GSM deliver PDU with UCS-2 text. */
	static void receiveSms(String sender, String text) throws Exception {
		// The PDU is built byte by byte: no service-centre address, the deliver header byte, the
		// sender as an address field, protocol id 0, data coding 8 for UCS-2, a fixed seven-byte
		// timestamp, and then the text with its octet length.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(4);
		// The address length counts digits, not bytes, so a five-digit sender writes 5 but takes
		// three bytes below.
		pdu.write(sender.length());
		pdu.write(0x81);
		// Digits are packed two per byte with their nibbles swapped, and an F pads an odd count.
		// For example, 95516 becomes 95516F and is written as 0x59, 0x15, 0xF6.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0);
		pdu.write(8);
		pdu.write(new byte[] { 0x62, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00 });
		byte[] body = text.getBytes("UTF-16BE");
		// UTF-16BE gives two bytes per character, so a 40-character text writes 80. Only the low
		// eight bits of the length are written, since it takes one byte.
		pdu.write(body.length);
		pdu.write(body);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The extras match what the platform's SMS_RECEIVED broadcast carries: an array of raw
		// PDUs and the 3gpp format that says how to parse them.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling delivers the broadcast to the registered receivers before returning, so callers
		// can assert straight after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void boundCardPaysAndPollsTheResult() throws Exception {
		// The trailing arguments give the order a bound card and phone, so no card entry screen is
		// walked. Marking the order paid before starting lets the polled result come back as
		// success.
		OneClickPayHandler.createOrder("B1", 1234, "金币", 1, "BIND-1", "6222020000001111", "13800138000");
		OneClickPayHandler.markPaid("B1");
		Activity splash = startPay("B1");
		// Only the first screen is checked; the rest of the flow runs on its own until the
		// callback reports.
		assertTrue(splash instanceof SplashActivity);
		awaitResult();
		assertEquals("success", result.value);
	}

	@Test
	public void unpaidBoundCardFailsOnceTheDialogIsConfirmed() throws Exception {
		OneClickPayHandler.createOrder("B3", 300, "金币", 1, "BIND-3", "6222020000003333", "13800138000");
		startPay("B3");
		// ProgressDialog extends AlertDialog, so the second check waits past the progress spinner
		// until the confirmation dialog is the latest one.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
						&& !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog);
			}
		});
		// The failure is held back until the dialog is confirmed.
		assertEquals(null, result.value);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result.value, result.value.startsWith("failed:"));
	}

	@Test
	public void boundCardPaysThroughTheYintongSdk() throws Exception {
		// This matches B1 except for 2 in place of 1 and the SDK set to pay, so the result comes
		// through PaymentHandler.
		OneClickPayHandler.createOrder("B2", 1234, "金币", 2, "BIND-2", "6222020000001111", "13800138000");
		OneClickPayHandler.markPaid("B2");
		PaymentHandler.setPaid(true);
		startPay("B2");
		awaitResult();
		assertEquals("success", result.value);
	}

	@Test
	public void newCardThroughYintongTakesTheCodeFromTheSms() throws Exception {
		OneClickPayHandler.createOrder("N2", 1234, "金币", 2, null, null, null);
		OneClickPayHandler.markPaid("N2");
		PaymentHandler.setPaid(true);
		Activity form = enterCard("N2", "6222020000006666777");
		assertTrue(form instanceof LLUnbindCardActivity);
		fillForm(form);
		// Pay stays disabled on a filled form until a code is present.
		assertFalse(form.findViewById(R.id.ocp_pay).isEnabled());
		form.findViewById(R.id.ocp_get_code).performClick();
		// The text the SDK sent when the code was requested arrives as an SMS, and the form reads
		// a six-character code from it into ocp_sms_code.
		receiveSms("95516", PaymentHandler.lastSms);
		assertEquals(6, ((TextView) form.findViewById(R.id.ocp_sms_code)).getText().length());
		form.findViewById(R.id.ocp_pay).performClick();
		awaitResult();
		assertEquals("success", result.value);
	}

	@Test
	public void newCardWithServerSmsPaysAfterTheCodeArrives() throws Exception {
		OneClickPayHandler.createOrder("N5", 500, "钻石", 5, null, null, null);
		OneClickPayHandler.markPaid("N5");
		Activity form = enterCard("N5", "6222020000002222333");
		// This card number leads to a form whose pay button opens a separate SMS verification
		// screen.
		assertTrue(form instanceof SmsVerifyUnbindCardActivity);
		fillForm(form);
		form.findViewById(R.id.ocp_pay).performClick();
		SmsVerifyActivity verify = (SmsVerifyActivity) next(form);
		verify.findViewById(R.id.ocp_get_code).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// This waits until the server has issued a code and the screen's countdown is
				// running, so the messages below arrive after the request.
				return OneClickPayHandler.smsCode("N5") != null && verify.countingDown;
			}
		});
		verify.stopCountDown();
		receiveSms("10086", "您的验证码:111111,五分钟内有效");
		receiveSms("1065755501", "您的验证码:111111。五分钟内有效");
		// Neither the other sender's message nor the one carrying 111111 fills the field. Only the
		// message with the server's code does.
		assertEquals("", verify.codeInput.getText().toString());
		receiveSms("1065755501", "您的验证码:" + OneClickPayHandler.smsCode("N5") + ",五分钟内有效");
		assertEquals(OneClickPayHandler.smsCode("N5"), verify.codeInput.getText().toString());
		verify.findViewById(R.id.ocp_pay).performClick();
		awaitResult();
		assertEquals("success", result.value);
	}

	/** Clicks the first button showing the text under the root. */
	static boolean click(View root, String text) {
		// The search is depth-first from the root. A matching Button returns performClick's
		// result, and a false result lets the search go on to later siblings.
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static NumberPicker firstPicker(View root) {
		// Returns the first NumberPicker in depth-first order, or null if there is none. With the
		// expiry dialog, the test takes that first picker to be the year.
		if (root instanceof NumberPicker) {
			return (NumberPicker) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			NumberPicker picker = firstPicker(((ViewGroup) root).getChildAt(i));
			if (picker != null) {
				return picker;
			}
		}
		return null;
	}

	/** The secure keypad's popup window. */
	static View keypad() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Popup windows are not part of the activity's view tree, so every window root registered
		// with WindowManagerGlobal is searched. The keypad is recognised by a view whose id is the
		// string resource input_card_no.
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root.findViewById(R.string.input_card_no) != null) {
				return root;
			}
		}
		throw new AssertionError("keypad not shown");
	}

	@Test
	public void callPayWithCreditCardFormWaitsUntilThePaidButton() throws Exception {
		OneClickPayHandler.createOrder("N4", 800, "点券", 4, null, null, null);
		OneClickPayHandler.markPaid("N4");
		Activity form = enterCard("N4", "6222020000004444");
		assertTrue(form instanceof CommUnbindCardActivity);
		fillForm(form);
		assertFalse(form.findViewById(R.id.ocp_pay).isEnabled());
		// The expiry field opens a picker dialog. Only the year is moved, so the month stays at
		// 01.
		form.findViewById(R.id.ocp_expiry).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		NumberPicker year = firstPicker(picker.getWindow().getDecorView());
		year.setValue(year.getMaxValue());
		click(picker.getWindow().getDecorView(), "确定");
		// substring(2) keeps the last two digits of the year, so a maximum of 2040 would read
		// 01/40.
		assertEquals("01/" + String.valueOf(year.getMaxValue()).substring(2),
				((TextView) form.findViewById(R.id.ocp_expiry)).getText().toString());
		form.findViewById(R.id.ocp_cvv).requestFocus();
		// The keypad appears for the focused CVV field. Four digits are pressed but the field
		// keeps only three, and the confirm key closes the keypad.
		for (String key : new String[] { "1", "2", "3", "4", "确定" }) {
			assertTrue(click(keypad(), key));
		}
		assertEquals("123", ((TextView) form.findViewById(R.id.ocp_cvv)).getText().toString());
		assertTrue(form.findViewById(R.id.ocp_pay).isEnabled());
		form.findViewById(R.id.ocp_pay).performClick();
		Activity waiting = next(form);
		assertTrue(waiting instanceof CallWaitingActivity);
		// Querying the status only shows a toast and leaves the outcome unreported; the paid
		// button is what reports success.
		waiting.findViewById(R.id.ocp_query_status).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "订单支付成功，请点击已支付返回应用".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(null, result.value);
		waiting.findViewById(R.id.ocp_paid).performClick();
		awaitResult();
		assertEquals("success", result.value);
	}

	@Test
	public void clearButtonHidesOnEmptyAndBackCancelsThePayment() throws Exception {
		OneClickPayHandler.createOrder("C1", 100, "金币", 1, null, null, null);
		Activity input = next(startPay("C1"));
		// One digit shows the clear button, while an empty field hides it.
		type(input, R.id.ocp_card_no, "6");
		assertEquals(View.VISIBLE, input.findViewById(R.id.ocp_clear).getVisibility());
		// the digits of "6222 " deleted at once leave the group's space: the number is empty
		type(input, R.id.ocp_card_no, "6222");
		((TextView) input.findViewById(R.id.ocp_card_no)).getEditableText().delete(0, 4);
		assertEquals("", ((TextView) input.findViewById(R.id.ocp_card_no)).getText().toString());
		type(input, R.id.ocp_card_no, "");
		assertEquals(View.GONE, input.findViewById(R.id.ocp_clear).getVisibility());
		// Back asks for confirmation, and confirming reports cancel and finishes the card screen.
		input.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", result.value);
		assertTrue(input.isFinishing());
	}

	@Test
	public void formRules() {
		// Each key gets an accepted and a refused text: an eleven-digit phone against a ten-digit
		// one starting with 2, an 18-character ID ending in X against 13 digits, a letter in a
		// CVV, month 13 in an expiry, and a name of only a space.
		assertTrue(BaseUnbindCardActivity.isValid("PhoneNum", "13800138000"));
		assertFalse(BaseUnbindCardActivity.isValid("PhoneNum", "2380013800"));
		assertTrue(BaseUnbindCardActivity.isValid("CDTNum", "11010519491231002X"));
		assertFalse(BaseUnbindCardActivity.isValid("CDTNum", "1101051949123"));
		assertTrue(BaseUnbindCardActivity.isValid("CVN2", "123"));
		assertFalse(BaseUnbindCardActivity.isValid("CVN2", "12a"));
		assertTrue(BaseUnbindCardActivity.isValid("TimeAvailable", "12/99"));
		assertFalse(BaseUnbindCardActivity.isValid("TimeAvailable", "01/20"));
		assertFalse(BaseUnbindCardActivity.isValid("TimeAvailable", "13/99"));
		assertFalse(BaseUnbindCardActivity.isValid("UserName", " "));
	}

	@Test
	public void smsReaderTakesACodeAtTheEndAndSkipsAStrayDot() throws Exception {
		final String[] got = new String[1];
		new SmsCodeReader(new SmsCallback() {
			public void onPermissionResult(boolean result) {
			}

			public void onSmsCodeReceived(String code6, String code4, String amount) {
				got[0] = code6 + " " + code4 + " " + amount;
			}
		}).register(RuntimeEnvironment.getApplication());
		// The callback receives the six-digit code 654321, the four digits 7777 after 尾号, and the
		// amount 12.34 before 元.
		receiveSms("10086", "Hi. 尾号7777支付12.34元，验证码654321");
		assertEquals("654321 7777 12.34", got[0]);
		// the dot that ends a sentence after the code is not part of it
		receiveSms("10086", "You pay 56.78 yuan. Your code is 123456.");
		// The second message has no four-digit number, yet 7777 is still reported, so the reader
		// keeps that value across messages.
		assertEquals("123456 7777 56.78", got[0]);
	}
}
