/*
 * Runs one prepared HTTP request on a worker thread and reports to an AsyncResponseHandler:
 * onStart, then onResponse or sendFailureMessage, then onFinish. An IOException or
 * NullPointerException is passed to the client's retry handler with a growing count, and the loop
 * tries again while it agrees. A host, socket, timeout or URI error ends the run with a failure
 * message. For plain http, the host is replaced by the address from HostResolver, or the request
 * goes through a route with an X-Online-Host header; https goes out unchanged.
 */
package com.fentenix.fastpay.http;

import android.util.Log;

import com.fentenix.net.util.NetworkChecker;
import com.fentenix.net.HostResolver;
import com.fentenix.conn.proxy.route.HostRoute;
import com.fentenix.fastpay.log.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public final class AsyncHttpRequest implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpEntityEnclosingRequestBase request;
	private final AsyncResponseHandler responseHandler;
	private int retryCount;

	public AsyncHttpRequest(AbstractHttpClient client,
			HttpContext context,
			HttpEntityEnclosingRequestBase request,
			AsyncResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	public final void run() {
		try {
			if (responseHandler != null)
				responseHandler.onStart();
			boolean retry = true;
			IOException cause = null;
			HttpRequestRetryHandler httpRequestRetryHandler = client
					.getHttpRequestRetryHandler();
			while (retry) {
				try {
					// The request first tries its own host. Only if that returns false
					// (interrupted) and isProxyNetwork() holds is it sent once more through
					// HostRoute.PROXY.
					if (!resolveHostAndExecute(null)) {
						if (NetworkChecker.isProxyNetwork()) {
							resolveHostAndExecute(HostRoute.PROXY);
						}
					}
				} catch (UnknownHostException e) {
					if (responseHandler != null)
						responseHandler.sendFailureMessage(e, "can't resolve host");
				} catch (SocketException e) {
					if (responseHandler != null)
						responseHandler.sendFailureMessage(e, "can't resolve host");
				} catch (SocketTimeoutException e) {
					if (responseHandler != null)
						responseHandler.sendFailureMessage(e, "socket time out");
				} catch (IOException e) {
					// This catch gets only IOExceptions not matched above, since
					// UnknownHostException, SocketException and SocketTimeoutException are
					// IOExceptions too and must stay above it to be reached. continue skips
					// onFinish, so the loop repeats while retryRequest allows it, and the first
					// retry sees a count of 1.
					cause = e;
					retry = httpRequestRetryHandler.retryRequest(cause,
							++retryCount, context);
					continue;
				} catch (NullPointerException e) {
					cause = new IOException("NPE in HttpClient"
							+ e.getMessage());
					retry = httpRequestRetryHandler.retryRequest(cause,
							++retryCount, context);
					continue;
				} catch (URISyntaxException e) {
					if (responseHandler != null)
						responseHandler.sendFailureMessage(e, "bad url");
				}

				// Every path out of the loop without continue, whether success or a reported
				// failure, calls onFinish once here.
				if (responseHandler != null)
					responseHandler.onFinish();
				return;
			}

			// 重试次数用尽
			IOException ioException = new ConnectException();
			// When the retry handler says stop, the last IOException becomes the cause of a
			// ConnectException. The outer catch reports it after onFinish.
			ioException.initCause(cause);
			throw ioException;
		} catch (IOException e) {
			if (responseHandler != null) {
				responseHandler.onFinish();
				responseHandler.sendFailureMessage(e, null);
			}
			return;
		}
	}

	private boolean resolveHostAndExecute(HostRoute hostRoute)
			throws URISyntaxException, IOException {
		URI uri = request.getURI();
		Log.i("AsyncHttpRequest", uri.toString());
		if ("https".equalsIgnoreCase(uri.getScheme())) {
			return executeRequest();
		}
		// host holds the URL's host, then its resolved address, or null when none is returned.
		String host = uri.getHost();
		host = HostResolver.getInstance().resolve(host);
		String routeUrl = null;
		// 非多域名解析
		if (hostRoute == null) {
			if (host != null) {
				StringBuilder ub = new StringBuilder();
				ub.append("http://").append(host).append(uri.getPort() == -1 ? "" : ":" + uri.getPort())
						.append(uri.getPath());
				request.setURI(new URI(ub.toString()));
				Log.i("AsyncHttpRequest", ub.toString());
			}
		} else {
			routeUrl = new StringBuilder().append("http://")
					.append(hostRoute.getHostAndPort()).append(uri.getPath()).toString();
			if (host != null) {
				// The header names the real target: the resolved host plus the original port when
				// one was given, or the URI's authority when resolution returned null.
				host = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
			} else {
				host = uri.getAuthority();
			}
			request.setURI(new URI(routeUrl));
			request.addHeader("X-Online-Host", host);
		}
		return executeRequest();
	}

	private boolean executeRequest() throws IOException {
		// Returns false without a response when the thread is interrupted before or after the
		// call, or when an IOException arrives while it is interrupted. run treats false as the
		// cue to try the proxy route.
		if (!Thread.currentThread().isInterrupted())
			try {
				Logger.debug("AsyncHttpRequest", "execute request");
				HttpResponse response = client.execute(request,
						context);
				if (Thread.currentThread().isInterrupted())
					return false;
				if (responseHandler != null) {
					Logger.debug("AsyncHttpRequest", "get response");
					responseHandler.onResponse(response);
				}
				return true;
			} catch (IOException e) {
				if (!Thread.currentThread().isInterrupted()) {
					throw e;
				}
				return false;
			}
		return false;
	}

}
