/*
 * Shows a WebView dialog that loads the given gateway URL and watches where it navigates. When the
 * page moves to an address starting with homeUrl, loading stops and the listener learns success or
 * failure from a result=success marker. Load errors go to onError. The back key steps back through
 * WebView history before it reports a cancel. A spinner dialog covers each page load, and the
 * listener and home URL are read only as navigation happens, so both must be set before the page
 * reaches the callback address.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.ui.util.ViewUtils;

/**
 * 支付宝通道
 */
public class AlipayWebDialog extends Dialog {

	private final static String TAG = AlipayWebDialog.class.getSimpleName();
	
	private String url;
	private WebView webView;
	private Activity activity;
	private ProgressDialog loadingDialog;
	/**
	 * Default prefix, replaced by setHomeUrl. Any URL starting with this prefix ends the page
	 * flow.
	 */
	private String homeUrl = "http://www.pay.example/";
	private ResultListener listener;
	
	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public AlipayWebDialog(Activity activity, String url) {
		super(activity);
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    
	    RelativeLayout root = new RelativeLayout(getContext());
	    // Converts 10 dip to pixels for an equal margin on every side.
	    int padding = ViewUtils.dipToPx(10.0F, activity);
	    params.setMargins(padding, padding, padding, padding);
	    
	    root.setLayoutParams(params);
	    
	    webView = new WebView(activity);
	    webView.setVerticalScrollBarEnabled(false);
	    webView.setHorizontalScrollBarEnabled(false);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    root.addView(webView);
	    
	    addContentView(root, params);
	    
	    // Loading starts here; the client below is attached later in this same onCreate call.
	    webView.loadUrl(url);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    
	    // Created once. It is set to null when the home URL is reached, so later page events no
	    // longer show it.
	    if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(activity);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			StringResources.getInstance(activity);
			loadingDialog.setMessage(StringResources.getString("pay_tenpay_loading"));
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);
		}
	    
	    webView.setWebViewClient (new WebViewClient () {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLogger.log("loading url " + url);
				if (url.startsWith(homeUrl)) {
					
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					
					view.stopLoading();
					
					if (url.contains("result=success")) {
						listener.onSuccess();
					} else
						listener.onResult(false);
					// Returning true keeps the WebView from loading the callback address itself.
					return true;
				}
				
                return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
				
				// The dialog stays open after an error until the listener dismisses it.
				if (listener != null)
					listener.onError(description);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load without telling the listener.
				handler.cancel();
			}
			
	    });
	}
	
	public interface ResultListener {
		void onResult(boolean isCanceled);
		void onError(String errorInfo);
		void onSuccess();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLogger.log("onKeyDown curr url:" + webView.getUrl());
		// Back first walks the WebView history. Only on the first page does it report a cancel and
		// pass the key on to Dialog's default handling.
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack(); //goBack()表示返回WebView的上一页面
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && listener != null)
			listener.onResult(true);
		return super.onKeyDown(keyCode, event);
	}
	
}
