/*
 * Static fields shared process-wide by the one-click pay session; nothing here resets them, so
 * each value lasts until it is reassigned.
 */
package com.fentenix.fastpay.config;

/**
 * 一键支付会话状态 (state of the one-click pay session).
 */
public final class AppConfig {
	/** TokenID the server gave at begin session. */
	public static String tokenId;
	/** Sign key: the client's TempKey followed by the server's. */
	public static String sessionKey;
	/** Body cipher key, the session key once the session is set up. */
	public static String desKey;
	/**
	 * Boxed, so it is null until first set, unlike payChannelType, which starts at 0.
	 */
	public static Integer keySeq;
	/** The order being paid (the token the session was created for). */
	public static String orderId;
	public static String currentDate;
	public static int payChannelType;
	/** The order server's fentenix-secret switch: on, requests say they carry no secret. */
	public static boolean noSecret;
}
