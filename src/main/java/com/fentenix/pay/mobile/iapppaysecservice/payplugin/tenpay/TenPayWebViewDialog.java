/*
 * Shows a dialog that loads a payment page in a full-size WebView and watches its navigation for a
 * URL starting with returnUrlPrefix. Reaching that URL ends the flow: pay_result=0 in the URL
 * calls onSuccess, and anything else calls onFinish(false). Load errors call onError. The back key
 * goes back in the web history first, and with no history left it calls onFinish(true). A spinner
 * ProgressDialog is shown while pages load. setListener and setReturnUrlPrefix must be called
 * before show, because onCreate wires the page and the client.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.tenpay;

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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;

public class TenPayWebViewDialog extends Dialog {
	private static final String logTag = TenPayWebViewDialog.class.getSimpleName();
    private Activity activity;
    private String url;
    /**
     * A default that is replaced when setReturnUrlPrefix is called, as TenPayPlugin does before
     * showing the dialog.
     */
    private String returnUrlPrefix = "http://www.payment.example/";

    /**
     * Listener for my dialog. 
     *
     */
    public interface Listener {
    	void onSuccess();
    	
    	void onError(String errorMessage);
    	
    	/**
         * Called when the dialog is finished.
         * @param isCancel true when the user leaves with the back key,
         * 				   false when the return url does not report a successful payment.
         */
        void onFinish(boolean isCancel);
    }
    
    /**
     * Called without a null check when the return URL is reached, so it must be set before the
     * page can navigate there. The error and back-key paths do check for null.
     */
    private Listener listener; 
    public final void setListener(Listener l) {
        this.listener = l;
    }
    
    private WebView webView;
    
    /**
     * progress dialog
     */
    private ProgressDialog loadingDialog;
    
    /**
     * Web callback url start with the prefix.
     * @param prefix
     */
    public final void setReturnUrlPrefix(String prefix) {
        this.returnUrlPrefix = prefix;
    }

    /**
     * Constructor
     * @param activity
     * @param url   the page to load
     */
    public TenPayWebViewDialog(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before content is added, or the window rejects the call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout llLoading = new RelativeLayout(this.getContext());
        llLoading.setLayoutParams(layoutParams);
        // The WebView is built with the Activity rather than the dialog's context. JavaScript is
        // enabled for the payment page.
        this.webView = new WebView(this.activity);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        FrameLayout.LayoutParams wvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(wvParams);
        llLoading.addView(this.webView);
        this.addContentView(llLoading, layoutParams);
        this.webView.loadUrl(this.url);
        DebugLogger.log("webview loading。。。");
        this.webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
        this.createProgressDialog();
        this.webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLogger.log(TenPayWebViewDialog.logTag, "shouldOverrideUrlLoading", 
                        "shouldOverrideUrlLoading loading url " + url);
                // A prefix match stops the load and returns true, so the return page itself is
                // never shown. The spinner is dismissed and set to null, so onPageStarted can no
                // longer show it afterwards.
                if (url.startsWith(TenPayWebViewDialog.this.returnUrlPrefix)) {
                    if (TenPayWebViewDialog.this.loadingDialog != null) {
                        TenPayWebViewDialog.this.loadingDialog.dismiss();
                        TenPayWebViewDialog.this.loadingDialog = null;
                    }
                    view.stopLoading();
                    // 判断是否支付成功
                    if (url.contains("pay_result=0")) {
                        // Example: a URL of the form prefix + "?pay_result=0" calls onSuccess,
                        // while pay_result=1 calls onFinish(false). This is a plain substring
                        // test, so "pay_result=0" anywhere in the URL counts.
                        TenPayWebViewDialog.this.listener.onSuccess();
                    } else {
                        TenPayWebViewDialog.this.listener.onFinish(false);
                    }
                    return true;
                }
                // Any other URL keeps the default handling, so the WebView loads it itself.
                return super.shouldOverrideUrlLoading(view, url);

            }

            public void onPageFinished(WebView view, String url) {
                DebugLogger.log("onPageFinished url " + url);
                // The spinner is dismissed but kept, so the next onPageStarted can show it again.
                if (TenPayWebViewDialog.this.loadingDialog != null) {
                    TenPayWebViewDialog.this.loadingDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugLogger.log("onPageStarted url " + url);
                if (TenPayWebViewDialog.this.loadingDialog != null) {
                    TenPayWebViewDialog.this.loadingDialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                DebugLogger.log("onReceivedError failingUrl " + failingUrl + " errorCode:" + errorCode);
                if (TenPayWebViewDialog.this.loadingDialog != null) {
                    TenPayWebViewDialog.this.loadingDialog.dismiss();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The listener is called after the default handling and only if one is set; the
                // description is passed as the error message.
                if (TenPayWebViewDialog.this.listener != null) {
                    TenPayWebViewDialog.this.listener.onError(description);
                }
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler aborts any page with a certificate error, which then
                // never reaches the return URL.
                handler.cancel();
            }
        });
       
    }
    
    
    /**
     * Called only from the back key, which always passes true.
     */
    private void notifyFinish(boolean isCancel) {
        if (this.listener != null) {
            this.listener.onFinish(isCancel);
        }
    }
    
    /**
     * Create my progress dialog.
     */
    private void createProgressDialog() {
        // Built once and reused across page loads; not cancelable, so the user cannot dismiss it
        // with back while a page loads.
        if (this.loadingDialog == null) {
            this.loadingDialog = new ProgressDialog(TenPayWebViewDialog.this.activity);
            this.loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.loadingDialog.setMessage("加载中...");
            this.loadingDialog.setIndeterminate(false);
            this.loadingDialog.setCancelable(false);

        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLogger.log("TenPayWebViewDialog", "onKeyDown", 
                               "onKeyDown curr url:" + this.webView.getUrl());
        // Back first walks the web history and consumes the key. Only when no history is left does
        // it report a cancel. The key then goes to the default Dialog handling.
        if (this.webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            this.webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.notifyFinish(true);
        }
        return super.onKeyDown(keyCode, event);
    }
}
