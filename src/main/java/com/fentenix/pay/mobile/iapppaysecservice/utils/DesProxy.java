/*
 * Implements the protocol's digests and ciphers over the JDK: MD5 in hex, 3DES under a string key
 * or under a key chosen by sequence number, and plain modular-exponent RSA over hex numbers. Each
 * sequence key comes from the MD5 of a fixed prefix followed by the number.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 协议加解密 (the SDK's protocol ciphers), written with the JDK's ciphers: digests are MD5 in
 * lower-case hex; encrypt/decrypt under a key are 3DES (DESede/ECB/PKCS5Padding, the key's UTF-8
 * bytes cut or zero-padded to 24) in Base64; a key sequence selects the key of that sequence; the
 * RSA forms take hex keys and modulus and give hex. Encrypting without a key throws; text that does
 * not decrypt or check gives "". The same class runs on the server side.
 */
public final class DesProxy {

	/**
	 * The key range reported is 1 to 4, but nothing in the class rejects other sequences, since
	 * seqKey derives a key for any int.
	 */
	private static final int MIN_SEQ = 1;
	private static final int MAX_SEQ = 4;

	public static final class KeyRange {
		private final int minSeq;
		private final int maxSeq;

		KeyRange(int minSeq, int maxSeq) {
			this.minSeq = minSeq;
			this.maxSeq = maxSeq;
		}

		public int getMinSeq() {
			return minSeq;
		}

		public int getMaxSeq() {
			return maxSeq;
		}
	}

	public static KeyRange getKeyRange() {
		return new KeyRange(MIN_SEQ, MAX_SEQ);
	}

	/** The key sequence the client uses: the newest. */
	public static int getKeySeq() {
		// Always 4, the top of the range.
		return MAX_SEQ;
	}

	public static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// "%032x" keeps the leading zeros that BigInteger drops; e.g. a hash whose first byte
			// is 0x0a prints as 0a..., still 32 characters.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String digest(String text) {
		return md5(text);
	}

	/** Body-Sign of the one-click protocol. */
	public static String encrypt(String text) {
		return md5(text);
	}

	public static String encrypt(String text, String key) {
		try {
			// A null key or text throws, and every failure is rethrown as
			// IllegalArgumentException, unlike decrypt.
			byte[] out = des(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String decrypt(String text, String key) {
		try {
			// Surrounding whitespace is trimmed before Base64 decoding. Bad Base64, a wrong key or
			// bad padding all return "".
			byte[] out = des(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text.trim()));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static String encrypt(String text, int keySeq) {
		return encrypt(text, seqKey(keySeq));
	}

	public static String decrypt(String text, int keySeq) {
		return decrypt(text, seqKey(keySeq));
	}

	/** Sign with the private key: the text as a number raised to the key, modulo the modulus. */
	public static String encryptSign(String text, String privateKey, String modulus) {
		// The UTF-8 bytes are read as one unsigned number, which must be smaller than the modulus
		// for decryptSign to recover it. The hex output has no leading zeros.
		return rsa(new BigInteger(1, text.getBytes(StandardCharsets.UTF_8)), privateKey, modulus).toString(16);
	}

	public static String encryptWithKeys(String text, String privateKey, String modulus) {
		return encryptSign(text, privateKey, modulus);
	}

	/** The text that encryptSign signed, recovered with the public key. */
	public static String decryptSign(String sign, String publicKey, String modulus) {
		try {
			byte[] b = rsa(new BigInteger(sign.trim(), 16), publicKey, modulus).toByteArray();
			// toByteArray adds a zero sign byte when the top bit is set, e.g. 200 gives {0, -56},
			// and dropping that byte restores the original bytes.
			int from = (b.length > 1 && b[0] == 0) ? 1 : 0;
			return new String(b, from, b.length - from, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** A sign made with encrypt(text, String.valueOf(randomNum)). */
	public static String decodeSign(String sign, int randomNum) {
		return decrypt(sign, String.valueOf(randomNum));
	}

	public static String getRootCipherKey(String digest, String rootKey) {
		return encrypt(digest, rootKey);
	}

	private static String seqKey(int keySeq) {
		// The MD5 hex is 32 characters, so its first 24 give exactly 24 UTF-8 bytes and des adds
		// no zero padding.
		return md5("fentenix-key-seq-" + keySeq).substring(0, 24);
	}

	private static BigInteger rsa(BigInteger value, String exponent, String modulus) {
		return value.modPow(new BigInteger(exponent, 16), new BigInteger(modulus, 16));
	}

	private static byte[] des(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// Key bytes past 24 are cut off and a shorter key is zero-filled; e.g. "1234" becomes 4
		// bytes followed by 20 zeros.
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24);
		cipher.init(mode, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}
}
