/*
 * Opens InputBankCarMoreInfoActivity the way FastPay.pay starts it from a host activity, given a
 * token and a card JSON. It checks that confirm is enabled only while every field holds text, and
 * that an input's icon acts as help when the field is empty and as clear once it has text. It also
 * checks that the agreement link opens CommonWebActivity on a bundled asset and that back reports
 * cancel to the FastPayCallback. fill is public so other tests can reach the same filled state.
 */
package com.fentenix.fastpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;

import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.quickpay.FastPay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InputBankCarMoreInfoActivityTest {

	/** Types the card, holder, expiry 05/30, CVV2 123 and phone 13800138000; gives the confirm button. */
	public static Button fill(Activity activity, String cardNo) {
		InputBankCarMoreInfoActivity screen = (InputBankCarMoreInfoActivity) activity;
		screen.cardNumberInput.getEditTextInput().setText(cardNo);
		screen.holderNameInput.getEditTextInput().setText("张三");
		// Expiry is set through the date picker's callback, not by typing; the field then shows it
		// as month/two-digit year, 05/30.
		screen.new ExpirySelectedCallback().onDateSelected("2030", "05");
		screen.cvvInput.getEditTextInput().setText("123");
		screen.phoneInput.getEditTextInput().setText("13800138000");
		return screen.confirmButton;
	}

	@Test
	public void oneKeyCardStepChecksTheFieldsAndItsBackEndsThePay() {
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		final List<String> ends = new ArrayList<String>();
		FastPay.pay(host, "T1", "{\"TokenID\":\"T1\",\"CardNo\":\"6222021234567890\",\"BankName\":\"招商银行\"}",
				new FastPayCallback() {
					public void onSuccess() {
						ends.add("success");
					}

					public void onFail() {
						ends.add("fail");
					}

					public void onCancel() {
						ends.add("cancel");
					}
				});
		// FastPay.pay only starts the screen, so the test builds it from that intent, which
		// carries the card JSON.
		Intent intent = shadowOf(host).getNextStartedActivity();
		InputBankCarMoreInfoActivity screen = Robolectric
				.buildActivity(InputBankCarMoreInfoActivity.class, intent).create().start().resume().get();
		// Nothing has been typed yet, so confirm starts disabled.
		assertFalse(screen.confirmButton.isEnabled());

		// The phone's icon is help while the field is empty: its dialog is titled with the bank.
		screen.phoneInput.getImageViewClear().performClick();
		assertEquals("招商银行", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(fill(screen, "6222021234567890").isEnabled());
		assertEquals("05/30", screen.expiryInput.getEditTextInput().getText().toString());
		// With text the icon clears the field.
		screen.cvvInput.getImageViewClear().performClick();
		assertEquals("", screen.cvvInput.getEditTextInput().getText().toString());
		// Emptying a single field is enough to disable confirm again.
		assertFalse(screen.confirmButton.isEnabled());

		Spanned agreement = (Spanned) screen.agreementText.getText();
		// The first clickable span in the agreement text is the link that opens the web page.
		agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(screen.agreementText);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("file:///android_asset/aibei.txt", web.getStringExtra("key"));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// Back must end the pay with exactly one cancel and neither success nor fail.
		assertEquals("[cancel]", ends.toString());
	}
}
