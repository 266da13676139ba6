/*
 * Single-value enum whose host and port are read from the JVM system properties on every call.
 */
package com.fentenix.conn.proxy.route;

/**
 * 路由: where a request goes when it is sent through the network's proxy.
 */
public enum HostRoute {
	PROXY;

	/** The system proxy as "host:port" (port 80 when none is set). */
	public String getHostAndPort() {
		return System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort", "80");
	}
}
