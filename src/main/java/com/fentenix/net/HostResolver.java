/*
 * Singleton around InetAddress lookup: a host name goes in and its textual IP address comes out. A
 * null name, or a lookup that throws, gives null. The lookup can block on the network, so
 * NetworkManager runs it off the main thread.
 */
package com.fentenix.net;

import java.net.InetAddress;

/**
 * 域名解析: the address of a host name through the system's resolver.
 */
public final class HostResolver {
	private static final HostResolver instance = new HostResolver();

	public static HostResolver getInstance() {
		return instance;
	}

	private HostResolver() {
	}

	/** The host's IP address, or null when it can't be resolved. */
	public String resolve(String host) {
		if (host == null) {
			return null;
		}
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
