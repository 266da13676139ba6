/*
 * Static forwarding layer: getRandomKey and encrypt pass straight to SafeKeyboardLibrary, and init
 * does nothing, so callers need no set-up step.
 */
package com.calmeto.safekeyboard;

import android.content.Context;

/**
 * 安全键盘本地库接口
 * <p>
 * Wraps the keyboard's native library, which PasswordKeyboardDialog copies to
 * files/safekeyboard.so. That library can't be had here, so each call goes to its stand-in
 * SafeKeyboardLibrary (stubs/).
 */
public final class NativeJni {
	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private NativeJni() {
	}

	/**
	 * 初始化本地库（替身库无需初始化）
	 */
	public static void init(Context context) {
	}

	/**
	 * 生成新的随机密钥，encrypt 用它加密
	 */
	public static String getRandomKey() {
		return SafeKeyboardLibrary.getRandomKey();
	}

	/**
	 * 用随机密钥加密密码
	 */
	public static String encrypt(String pin) {
		return SafeKeyboardLibrary.encrypt(pin);
	}
}
