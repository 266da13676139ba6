package com.calmeto.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordKeyboardDialogTest {
	private String encrypted;
	private int length;

	private static Button key(PasswordKeyboardDialog dialog, String label) {
		for (int id = 0; id < 12; id++) {
			Button button = (Button) dialog.findViewById(id);
			if (button.getText().toString().equals(label)) {
				return button;
			}
		}
		throw new AssertionError(label);
	}

	private static String labels(PasswordKeyboardDialog dialog) {
		StringBuilder labels = new StringBuilder();
		for (int id = 0; id < 12; id++) {
			labels.append(((Button) dialog.findViewById(id)).getText()).append(' ');
		}
		return labels.toString();
	}

	/** Shows a new dialog, taps "1358", deletes the 8, taps "790" and a seventh digit, confirms. */
	private PasswordKeyboardDialog enterPin(Activity activity) {
		PasswordKeyboardDialog dialog = new PasswordKeyboardDialog(activity, false);
		dialog.setPasswordListener((text, count) -> {
			encrypted = text;
			length = count;
		});
		dialog.show();
		for (String label : new String[] { "1", "3", "5", "8", "删除", "7", "9", "0" }) {
			assertFalse(key(dialog, "确认").isEnabled());
			key(dialog, label).performClick();
		}
		key(dialog, "4").performClick();
		assertTrue(key(dialog, "确认").isEnabled());
		key(dialog, "确认").performClick();
		return dialog;
	}

	@Test
	public void enteredPinReachesTheListenerEncryptedAndKeysAreShuffledEachShow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PasswordKeyboardDialog dialog = enterPin(activity);
		assertFalse(dialog.isShowing());
		assertEquals(6, length);
		assertEquals(NativeJni.encrypt("135790"), encrypted);
		assertNotEquals("135790", encrypted);

		String first = encrypted;
		PasswordKeyboardDialog second = enterPin(activity);
		assertEquals(NativeJni.encrypt("135790"), encrypted);
		assertNotEquals(first, encrypted);
		assertNotEquals(labels(dialog), labels(second));
	}
}
