package com.fentenix.pay.mobile.iapppaysecservice.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardNumberFormatterTest {

	private static void type(EditText editText, String digits) {
		for (char c : digits.toCharArray()) {
			editText.getText().append(c);
		}
	}

	@Test
	public void typedDigitsAreGroupedInFoursAndDeletingAcrossASpaceWorks() {
		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		new CardNumberFormatter(editText);

		type(editText, "123456789");
		assertEquals("1234 5678 9", editText.getText().toString());

		int length = editText.length();
		editText.getText().delete(length - 1, length);
		assertEquals("1234 5678", editText.getText().toString());

		type(editText, "0");
		assertEquals("1234 5678 0", editText.getText().toString());
	}
}
