/*
 * Sets up one Apache DefaultHttpClient with pooled connections, 30-second timeouts, http and https
 * schemes, request and response interceptors and a retry handler, then sends POST requests through
 * it on a thread pool. post and postWithHeaders build an HttpPost with a UTF-8 string body.
 * execute adds the content type, submits an AsyncHttpRequest and records a weak reference to its
 * Future under the caller's Context. Every request shares the same client and HttpContext.
 */
package com.fentenix.fastpay.http;

import android.content.Context;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.nio.charset.UnsupportedCharsetException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public final class AsyncRequestClient {
	private final DefaultHttpClient httpClient;
	private final HttpContext httpContext;
	private ThreadPoolExecutor executor;
	/**
	 * Keys are held weakly, so an entry disappears once its Context is no longer reachable. Each
	 * value is a list of WeakReferences to Futures.
	 */
	private final Map pendingFutures;
	final Map clientHeaders;

	private static int timeoutMillis = 30000;

	private static int maxConnectionsPerRoute = 10;

	public AsyncRequestClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		// This value bounds the wait for a pooled connection. The two HttpConnectionParams calls
		// below apply the same 30000 ms to connecting and to each socket read.
		ConnManagerParams.setTimeout(httpParams, timeoutMillis);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(maxConnectionsPerRoute));
		// The total cap equals the per-route cap, so requests to one host can take the whole pool
		// of 10.
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(httpParams,
				String.format("fastpay/%s (http://www.paysdk.example/sdk)",
						new Object[] { "1.1" }));
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		httpClient = new DefaultHttpClient(cm, httpParams);
		httpClient.addRequestInterceptor(new ClientRequestInterceptor(this));
		httpClient.addResponseInterceptor(new ClientResponseInterceptor(this));
		httpClient
				.setHttpRequestRetryHandler(new RetryHandler());
		// Five core threads take the first requests, the next three wait in the queue, and only
		// then are up to five more threads started. When ten are busy and three are waiting,
		// CallerRunsPolicy runs the request on the thread that called post, which blocks until it
		// ends. Threads above five stop as soon as they are idle, since keep-alive is zero.
		executor = new ThreadPoolExecutor(5, 10, 0, TimeUnit.SECONDS,
				new ArrayBlockingQueue(3),
				new ThreadPoolExecutor.CallerRunsPolicy());
		pendingFutures = new WeakHashMap();
		clientHeaders = new HashMap();
	}

	public final void post(Context context, String url, String entity,
			String contentType, AsyncResponseHandler responseHandler) {
		execute(httpClient, httpContext,
				setStringEntity(new HttpPost(url), entity),
				contentType, responseHandler, context);
	}

	public final void postWithHeaders(Context context, String url,
			Header headers[], String entity, String contentType,
			AsyncResponseHandler responseHandler) {
		Logger.debug("AsyncHttpClient", "url:" + url);
		HttpEntityEnclosingRequestBase httpRequest = setStringEntity(
				new HttpPost(url), entity);
		// setHeaders replaces every header on the request, so it must run before execute adds
		// Content-Type; in the reverse order the content type would be lost.
		if (headers != null)
			httpRequest.setHeaders(headers);
		execute(httpClient, httpContext, httpRequest, contentType,
				responseHandler, context);
	}

	private void execute(DefaultHttpClient client, HttpContext httpContext,
			HttpEntityEnclosingRequestBase request, String contentType,
			AsyncResponseHandler responseHandler, Context context) {
		if (contentType != null)
			request.addHeader("Content-Type", contentType);
		Future future = executor.submit(new AsyncHttpRequest(client,
				httpContext, request, responseHandler));
		if (context != null) {
			List requestList = (List) pendingFutures.get(context);
			if (requestList == null) {
				requestList = new LinkedList();
				pendingFutures.put(context, requestList);
			}
			// The list for a Context is created on its first request, and later requests append to
			// it.
			requestList.add(new WeakReference(future));
		}
	}

	private static HttpEntityEnclosingRequestBase setStringEntity(
			HttpEntityEnclosingRequestBase request, String entity) {
		// When StringUtils.isEmpty reports the body empty, the request is returned with no entity;
		// an UnsupportedCharsetException also leaves it without one.
		if (!StringUtils.isEmpty(entity)) {
			try {
				request.setEntity(new StringEntity(entity, "UTF-8"));
			} catch (UnsupportedCharsetException e) {
			}
			return request;
		} else {
			return request;
		}
	}
}
