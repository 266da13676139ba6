/*
 * The declaration order NeverTry, Direct, ViaProxy fixes each value's ordinal.
 */
package com.fentenix.conn.proxy.route;

/**
 * How requests reach the server: not tried yet, directly, or through the proxy.
 */
public enum ConnectMode {
	NeverTry, Direct, ViaProxy
}
