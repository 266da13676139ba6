/*
 * Drives the password keypad dialog through Robolectric and checks what reaches its listener: the
 * key layout, when confirm becomes enabled, how delete behaves in each mode, and that the PIN
 * arrives as Base64 text, AES-encrypted under SafeKeyboardLibrary.randomKey.
 */
package com.calmeto.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordKeyboardDialogTest {
	/**
	 * Set by the listener lambdas, because a lambda cannot assign a local variable.
	 */
	private String encrypted;
	private int length;

	private static Button key(PasswordKeyboardDialog dialog, String label) {
		// Button ids 0 to 11 cover the twelve keys; a label that is not found fails the test with
		// the label as the message.
		for (int id = 0; id < 12; id++) {
			Button button = (Button) dialog.findViewById(id);
			if (button.getText().toString().equals(label)) {
				return button;
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void enteredPinReachesTheListenerEncryptedWithTheDialogsKey() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PasswordKeyboardDialog dialog = new PasswordKeyboardDialog(activity, false);
		dialog.setPasswordListener((text, count) -> {
			encrypted = text;
			length = count;
		});
		dialog.show();
		StringBuilder labels = new StringBuilder();
		for (int id = 0; id < 12; id++) {
			labels.append(((Button) dialog.findViewById(id)).getText()).append(' ');
		}
		// Fixes the key order: digits 1 to 9, then delete, 0 and confirm.
		assertEquals("1 2 3 4 5 6 7 8 9 删除 0 确认 ", labels.toString());

		// "1358", the 8 deleted, "790": fewer than six digits keep confirm off
		for (String label : new String[] { "1", "3", "5", "8", "删除", "7", "9", "0" }) {
			// Checked before each click, so confirm stays off through five digits and only the
			// sixth digit enables it.
			assertFalse(key(dialog, "确认").isEnabled());
			key(dialog, label).performClick();
		}
		assertTrue(key(dialog, "确认").isEnabled());
		key(dialog, "确认").performClick();

		// Confirming closes the dialog and reports the digit count 6.
		assertFalse(dialog.isShowing());
		assertEquals(6, length);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Decrypts with AES/ECB/PKCS5 under the Base64-decoded random key to recover the digits
		// that were typed.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(SafeKeyboardLibrary.randomKey), "AES"));
		assertEquals("135790", new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8));
	}

	private static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(SafeKeyboardLibrary.randomKey), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	@Test
	public void firstDeleteWithDotsClearsTheEntryAndAShownAgainDialogTakesANewPin() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The true flag selects the mode in which the first delete wipes the whole entry instead
		// of one digit.
		PasswordKeyboardDialog dialog = new PasswordKeyboardDialog(activity, true);
		dialog.setPasswordListener((text, count) -> encrypted = text);
		dialog.show();
		// "12", then the first delete hides every dot: the next six digits are the PIN
		for (String label : new String[] { "1", "2", "删除", "3", "4", "5", "6", "7", "8", "确认" }) {
			key(dialog, label).performClick();
		}
		// Only the six digits typed after the wipe remain, 345678.
		assertEquals("345678", decrypt(encrypted));

		dialog.show();
		// Showing the dialog again starts with an empty entry, so confirm stays off until six new
		// digits arrive.
		assertFalse(key(dialog, "确认").isEnabled());
		for (String label : new String[] { "2", "4", "6", "8", "0", "1", "确认" }) {
			key(dialog, label).performClick();
		}
		assertEquals("246801", decrypt(encrypted));
	}
}
