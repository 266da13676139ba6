package com.calmeto.safekeyboard;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the safe keyboard's native library (safekeyboard.so, which NativeJni wraps). That
 * library can't be had, so this does its work in plain Java: init makes a new random key order
 * (the ten digits shuffled, which the dialog puts on its keys) and a new random AES key, and
 * encrypt encrypts the PIN with that key (Base64 text).
 */
final class SafeKeyboardLibrary {
	private static byte[] key;
	private static String keyOrder;

	private SafeKeyboardLibrary() {
	}

	static void init() {
		key = new byte[16];
		SecureRandom random = new SecureRandom();
		random.nextBytes(key);
		List<String> digits = new ArrayList<String>(Arrays.asList("0123456789".split("")));
		Collections.shuffle(digits, random);
		keyOrder = String.join("", digits);
	}

	static String getRandomKey() {
		return keyOrder;
	}

	static String encrypt(String pin) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
