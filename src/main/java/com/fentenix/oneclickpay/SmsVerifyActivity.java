/*
 * The get-code listener, VerifyCodeWatcher, the pay listener and the SMS receiver each take this
 * activity and work through its fields. startCountDown, startCounting and stopCountDown run the
 * resend countdown, with countingDown as its on/off flag. onDestroy clears that flag and
 * unregisters the receiver.
 */
package com.fentenix.oneclickpay;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.fastpay.response.PayMessageResponse;
import com.fentenix.fastpay.task.payquery.PayResultQuery;
import com.fentenix.pay.mobile.iapppaysecservice.R;

/**
 * 短信验证: gets the server's SMS code (with a countdown before it may be asked again), takes it
 * typed or from the incoming SMS, checks it with the server and then polls the pay result.
 */
public class SmsVerifyActivity extends BaseEndSessionActivity {

	static String TAG = "SmsVerifyActivity";

	Handler handler;
	PayMessageResponse smsInfo;
	/**
	 * Seconds left on the resend countdown, set by startCountDown.
	 */
	int countdown;
	boolean countingDown;
	boolean codeReceived;
	Button getCodeButton;
	EditText codeInput;
	Button submitButton;
	private SmsReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocp_sms_verify);
		handler = new VerifyHandler(this);
		// This extra must be present, since startCountDown reads smsCheckCodeCountDown from it.
		smsInfo = (PayMessageResponse) getIntent().getSerializableExtra("verify_info");
		getCodeButton = (Button) findViewById(R.id.ocp_get_code);
		codeInput = (EditText) findViewById(R.id.ocp_sms_code);
		submitButton = (Button) findViewById(R.id.ocp_pay);
		getCodeButton.setOnClickListener(new GetSmsCodeClickListener(this));
		codeInput.addTextChangedListener(new VerifyCodeWatcher(this));
		submitButton.setOnClickListener(new PayClickListener(this));
		// Submit starts disabled, whatever the code field holds.
		submitButton.setEnabled(false);
		smsReceiver = new SmsReceiver(this);
		// smsReceiver gets incoming-SMS broadcasts until onDestroy unregisters it.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	protected void onDestroy() {
		stopCountDown();
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	/** Starts the countdown with the seconds the server gave (60 if none). */
	void startCountDown() {
		// A zero or negative server value falls back to 60: 0 gives 60, and 90 gives 90.
		countdown = smsInfo.smsCheckCodeCountDown > 0 ? smsInfo.smsCheckCodeCountDown : 60;
		// The start is posted to the handler rather than run here, so it runs later from the
		// handler's queue.
		handler.post(new CountdownStarter(this));
	}

	void startCounting() {
		// The flag is set before the thread starts, so the runnable finds it on from its first
		// check.
		countingDown = true;
		new Thread(new CountdownRunnable(this)).start();
	}

	void stopCountDown() {
		// Only clears the flag; nothing here stops the thread directly.
		countingDown = false;
	}

	void onCountdownFinished() {
		stopCountDown();
		getCodeButton.setEnabled(true);
		// The label is looked up by the resource name "init_verify_code".
		getCodeButton.setText(getString(ResourceHelper.getStringId(this, "init_verify_code")));
	}

	/** Closes the soft keyboard before the code is checked. */
	void prepareSubmit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the code field's window token, so it hides the keyboard of that window.
		imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
	}

	/** The code was accepted: the pay result is polled (PayQueryCallback). */
	void paySuccess() {
		// Polls with the global AppConfig.orderId, not an intent extra.
		new PayResultQuery(this, AppConfig.orderId).queryPayResult(new PayQueryCallback(this));
	}
}
