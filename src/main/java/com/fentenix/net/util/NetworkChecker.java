/*
 * Reports a proxy when the http.proxyHost system property is set and non-empty.
 */
package com.fentenix.net.util;

import android.text.TextUtils;

/**
 * 网络检测: whether the current network goes through a proxy (the system's http.proxyHost).
 */
public final class NetworkChecker {

	public static boolean isProxyNetwork() {
		return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
	}
}
