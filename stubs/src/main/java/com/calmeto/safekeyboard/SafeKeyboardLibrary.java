package com.calmeto.safekeyboard;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the safe keyboard's native library (safekeyboard.so, which NativeJni wraps). That
 * library can't be had, so this does its work in plain Java: init makes a new random key, and
 * encrypt encrypts the PIN with it (AES, Base64 text).
 */
final class SafeKeyboardLibrary {
	private static byte[] key;

	private SafeKeyboardLibrary() {
	}

	static void init() {
		key = new byte[16];
		new SecureRandom().nextBytes(key);
	}

	static String getRandomKey() {
		return Base64.getEncoder().encodeToString(key);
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
