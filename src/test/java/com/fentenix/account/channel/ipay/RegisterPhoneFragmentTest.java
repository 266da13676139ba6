/*
 * Drives RegisterPhoneFragment inside a bare Robolectric activity against StubServer. A short
 * phone number is refused with a toast before any request is sent. A padded valid number is
 * accepted, moves focus to the code input and ends with a request id whose SMS code the server
 * recorded. Once the server is stopped, the next click ends in the network-failure toast.
 */
package com.fentenix.account.channel.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fentenix.stubserver.SmsCodeHandler;
import com.fentenix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterPhoneFragmentTest {

	@Test
	public void getCodeChecksThePhoneThenKeepsTheRequestId() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
		RegisterPhoneFragment fragment = new RegisterPhoneFragment();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		// Seven digits fail the phone check, so the click only raises the toast and sends nothing.
		fragment.phoneInput.setText("1380013");
		fragment.getCodeButton.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		// The spaces around the number must be trimmed, since the recorded code starts with the
		// bare number followed by a space.
		fragment.phoneInput.setText(" 13800138000 ");
		fragment.getCodeButton.performClick();
		assertTrue(fragment.codeInput.isFocused());
		// The request answers on the main looper, so this pumps it for up to 500 rounds of 10 ms,
		// about five seconds, until requestId leaves 0.
		for (int i = 0; i < 500 && fragment.requestId == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(SmsCodeHandler.code(fragment.requestId).startsWith("13800138000 "));
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		// No answer from the server: -99 shows its text.
		StubServer.stop();
		try {
			fragment.getCodeButton.performClick();
			for (int i = 0; i < 500 && !"网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarted in finally so later tests in the same run find the server up even if the
			// assertion above fails.
			StubServer.start();
		}
	}
}
