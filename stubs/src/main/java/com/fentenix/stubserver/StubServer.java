/*
 * Stand-in for the SDK's servers (payment gateway, one-click pay, stats, accounts): a billing and
 * sign-in stand-in, not the real service. It answers on 127.0.0.1 at the ports the SDK names
 * (stubs/hosts maps the SDK's host names to this machine), keeps what the client sends and
 * answers from it. Every payment stays unpaid unless a test's own call marks it paid.
 */
package com.fentenix.stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

	private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();

	private StubServer() {
	}

	/** Starts the servers once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (!servers.isEmpty()) {
			return;
		}
		// Each endpoint the SDK calls is registered here: context(port, path, handler).
		GatewayHandler gateway = new GatewayHandler();
		context(9988, "/charge", gateway);
		context(9988, "/payment", gateway);
		context(8082, "/useractive", new StatsHandler());
		context(9988, "/openid/", new AccountHandler());
		context(9988, "/order", new OrderHandler());
		context(9988, "/smscode", new SmsCodeHandler());
		context(9988, "/one_click_pay", new OneClickPayHandler());
		context(9988, "/openid/session", new SessionHandler());
		context(9988, "/notify", new YintongNotifyHandler());
	}

	public static synchronized void stop() {
		for (HttpServer server : servers.values()) {
			server.stop(0);
		}
		servers.clear();
	}

	private static void context(int port, String path, HttpHandler handler) throws IOException {
		HttpServer server = servers.get(port);
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.start();
			servers.put(port, server);
		}
		server.createContext(path, handler);
	}
}
