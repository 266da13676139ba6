/*
 * Checks that SpacedTextFormatter, attached to an EditText by its constructor, adds a space after
 * each group of four digits as text is typed or pasted, removes the trailing space when the digit
 * after it is deleted, and returns the bare digits through getDigits.
 */
package com.fentenix.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpacedTextFormatterTest {

	@Test
	public void typedOrPastedDigitsAreGroupedInFours() {
		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		new SpacedTextFormatter(editText);
		for (char c : "123456789".toCharArray()) {
			editText.getText().append(c);
		}
		assertEquals("1234 5678 9", editText.getText().toString());
		assertEquals("123456789", SpacedTextFormatter.getDigits(editText));

		// deleting the last digit takes the space before it too
		editText.getText().delete(10, 11);
		assertEquals("1234 5678", editText.getText().toString());
		editText.getText().append('0');
		assertEquals("1234 5678 0", editText.getText().toString());

		editText.setText("");
		editText.getText().append("6222021234567890123");
		assertEquals("6222 0212 3456 7890 123", editText.getText().toString());
	}
}
