package com.calmeto.safekeyboard;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the safe keyboard's native library (safekeyboard.so, which NativeJni wraps). That
 * library can't be had, so this does its work in plain Java: getRandomKey makes a new random AES
 * key (Base64 text), and encrypt encrypts the PIN with the key made last (Base64 text).
 */
final class SafeKeyboardLibrary {
	/** the key made last, as getRandomKey returned it */
	static String randomKey;

	private SafeKeyboardLibrary() {
	}

	static String getRandomKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		randomKey = Base64.getEncoder().encodeToString(key);
		return randomKey;
	}

	static String encrypt(String pin) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(randomKey), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
