/*
 * Tests strings for null or empty, and PrefsHelper.remove uses isEmpty; isNotEmpty returns the
 * exact negation of isEmpty.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

public final class StringUtils {

	private static String charset = "*abcdefghijklmnopqrstuvwxyz0123456789@";

	/**
	 * False for whitespace-only strings such as " ".
	 */
	public static boolean isEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	
}
