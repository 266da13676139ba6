/*
 * The cashier activity, without a title bar; a PayController built on it does the work. onCreate
 * starts the payment with whatever callback SDKApi holds at that moment. Back keys and activity
 * results go to the controller. The other lifecycle hooks only call PayController's static log
 * methods after the system's own handling.
 */
package com.fentenix.mpay.ifmgr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.fentenix.ui.PayController;

/**
 * 收银台: the activity that SDKApi.startPay opens; PayController does the work
 */
public class PayManagerActivity extends Activity {

	private PayController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		controller = new PayController(this);
		controller.startPay(SDKApi.mPayResultCallback);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the controller consumes back, it stops here; otherwise the default handling runs,
		// which may close the cashier.
		if (controller.handleBackKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and the data reach the controller; resultCode is not passed on.
		controller.handleActivityResult(requestCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PayController.logStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PayController.logRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PayController.logResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PayController.logPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PayController.logStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PayController.logSaveInstanceState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PayController.logConfigurationChanged();
	}
}
