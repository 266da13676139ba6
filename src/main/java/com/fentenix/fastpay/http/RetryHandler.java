/*
 * HttpClient asks this after each IOException. It allows another attempt while executionCount is
 * at most 5, sleeping 1.5 s first on the calling thread.
 */
package com.fentenix.fastpay.http;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 请求失败后的重试策略：最多重试5次，每次间隔1.5秒；中断和 SSL 错误不重试。
 */
final class RetryHandler implements HttpRequestRetryHandler {

	private static final int MAX_RETRIES = 5;

	private static final int RETRY_SLEEP_MS = 1500;

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// Example: after the fifth failed attempt (count 5) one more runs, and at count 6 it
		// stops; an interrupt or SSL failure stops at once.
		boolean retry = executionCount <= MAX_RETRIES
				&& !(exception instanceof InterruptedIOException)
				&& !(exception instanceof SSLException);
		if (retry) {
			SystemClock.sleep(RETRY_SLEEP_MS);
		}
		return retry;
	}
}
