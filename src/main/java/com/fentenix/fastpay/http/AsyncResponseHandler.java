/*
 * Base for request callbacks. onResponse runs on the worker thread, reads the body as UTF-8, and
 * posts success (status below 300) or failure (a read error or status 300 and above) to the main
 * looper. There, handleSuccessMessage and handleFailureMessage call the overridable onSuccess and
 * onFailure. Subclasses change how the body is parsed by overriding those package-private handle
 * methods.
 */
package com.fentenix.fastpay.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 异步请求的回调基类。AsyncHttpRequest 在工作线程里调用 onStart/onFinish/onResponse 和
 * sendFailureMessage，应答在工作线程读出，回调 onSuccess/onFailure 在主线程执行（调用者会弹对话框）。
 */
public class AsyncResponseHandler {

	/**
	 * Bound to the main looper when created, so the handler can be built on any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void onStart() {
	}

	public void onFinish() {
	}

	/** 主线程：请求成功 */
	public void onSuccess(int statusCode, Header[] headers, String content) {
	}

	/** 主线程：请求失败 */
	public void onFailure(Throwable error, String content) {
	}

	/** 工作线程：把失败转到主线程 */
	final void sendFailureMessage(final Throwable error, final String content) {
		handler.post(new Runnable() {
			public void run() {
				handleFailureMessage(error, content);
			}
		});
	}

	/** 工作线程：读出应答，再转到主线程 */
	public void onResponse(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		String content = null;
		try {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				content = EntityUtils.toString(entity, "UTF-8");
			}
		} catch (IOException e) {
			sendFailureMessage(e, null);
			return;
		}
		// Example: a 404 goes to failure as HttpResponseException(404, reason phrase) with the
		// body read above, while a 299 still counts as success.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					status.getReasonPhrase()), content);
			return;
		}
		final int statusCode = status.getStatusCode();
		final Header[] headers = response.getAllHeaders();
		final String body = content;
		handler.post(new Runnable() {
			public void run() {
				handleSuccessMessage(statusCode, headers, body);
			}
		});
	}

	void handleSuccessMessage(int statusCode, Header[] headers, String content) {
		onSuccess(statusCode, headers, content);
	}

	void handleFailureMessage(Throwable error, String content) {
		onFailure(error, content);
	}
}
