package com.fentenix.fastpay.log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends log lines as UDP datagrams to a log receiver (host and port below), off the caller's
 * thread. Send errors are dropped.
 */
public final class SocketLogger {
	public static String host = "localhost";
	public static int port = 9514;
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static void send(final Object tag) {
		final byte[] data = String.valueOf(tag).getBytes(StandardCharsets.UTF_8);
		sender.execute(new Runnable() {
			public void run() {
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
				} catch (Exception e) {
					// the log receiver is optional
				}
			}
		});
	}
}
