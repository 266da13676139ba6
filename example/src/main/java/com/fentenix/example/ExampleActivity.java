/*
 * Host app that initialises the SDK in portrait with APP_ID, then starts a payment for the order
 * string from the launching intent, or DEFAULT_ORDER when there is none. Its only view shows the
 * result code and sign that reach the callback.
 */
package com.fentenix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.IPayResultCallback;
import com.fentenix.mpay.ifmgr.SDKApi;

/**
 * The shortest host app: it starts the SDK, asks it to take payment for one order (the extra
 * "order", else the default) and shows the code its callback receives.
 */
public class ExampleActivity extends Activity {

	public static final String APP_ID = "3000";
	/**
	 * The order is ampersand-joined key=value pairs, and the appid pair is built from APP_ID so it
	 * always matches the id given to init.
	 */
	public static final String DEFAULT_ORDER = "appid=" + APP_ID
			+ "&waresid=1&quantity=1&exorderno=example-1&price=600&signvalue=example";

	TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultView = new TextView(this);
		setContentView(resultView);

		// init runs before startPay, with the same APP_ID that the default order carries.
		SDKApi.init(this, SDKApi.PORTRAIT, APP_ID);
		String order = getIntent().getStringExtra("order");
		SDKApi.startPay(this, order != null ? order : DEFAULT_ORDER, new IPayResultCallback() {
			@Override
			public void onPayResult(int resultCode, String orderResult, String sign) {
				// The view stays empty until this runs; ExampleRun polls for non-empty text to
				// know the payment has ended.
				resultView.setText("result: " + resultCode + " (" + sign + ")");
			}
		});
	}
}
