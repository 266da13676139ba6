/*
 * Stand-in for the SDK's stats server (POST /useractive on data.paysdk.example:8082): it keeps
 * every report it receives (plain JSON, or gzip when Content-Encoding says so) so that a test can
 * read it back, and answers 200.
 */
package com.fentenix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class StatsHandler implements HttpHandler {

	private static final List<String> received = new ArrayList<String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		synchronized (received) {
			received.add(body);
			received.notifyAll();
		}
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	/**
	 * Takes the first report received that contains the given text, waiting up to the given time;
	 * null when none came.
	 */
	public static String take(String part, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (received) {
			while (true) {
				for (Iterator<String> it = received.iterator(); it.hasNext();) {
					String body = it.next();
					if (body.contains(part)) {
						it.remove();
						return body;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}

	/** Forgets the reports received so far. */
	public static void clear() {
		synchronized (received) {
			received.clear();
		}
	}
}
