/*
 * Each send turns the line into UTF-8 bytes on the caller's thread. A new daemon thread then opens
 * a fresh socket and sends one datagram to host and port as they are when it runs.
 */
package com.fentenix.fastpay.log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends log lines as UDP datagrams to a log receiver (host and port below), off the caller's
 * thread. Send errors are dropped.
 */
public final class SocketLogger {
	public static String host = "localhost";
	public static int port = 9514;

	public static void send(final Object line) {
		// String.valueOf turns a null line into the text null.
		final byte[] data = String.valueOf(line).getBytes(StandardCharsets.UTF_8);
		Thread sender = new Thread() {
			@Override
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
				} catch (Exception e) {
					// the log receiver is optional
				}
			}
		};
		// Daemon, so a pending send never keeps the process alive.
		sender.setDaemon(true);
		sender.start();
	}
}
