/*
 * Creates a WebView in code as the whole content and loads the URL from the key extra.
 */
package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 网页: shows the page at extra "key"; extra "title" picks the title (0 用户协议).
 */
public class CommonWebActivity extends Activity {

	private static final String[] TITLES = { "用户协议" };

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int title = getIntent().getIntExtra("title", 0);
		// A title index at or past the table's end falls back to entry 0.
		setTitle(TITLES[title < TITLES.length ? title : 0]);
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("key"));
	}
}
