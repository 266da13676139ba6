/*
 * Gives the card form an UnbindCardAgent that reports to a PayHandler and keeps both in fields.
 * Adds a resend timer for the get-code button and an SMS reader whose listener takes this
 * activity; fillSmsCode writes a code into the field.
 */
package com.fentenix.oneclickpay;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;

import com.fentenix.fastpay.util.SmsCodeReader;
import com.fentenix.pay.mobile.iapppaysecservice.R;

/**
 * 连连新卡支付 (channel 2): the yintong SDK sends the SMS code, which the incoming SMS fills in;
 * pay goes through the SDK and the result is confirmed with the server (PayHandler).
 */
public class LLUnbindCardActivity extends BaseUnbindCardActivity {

	Handler handler;
	UnbindCardAgent payQuery;
	CountDownTimer timer;
	private SmsCodeReader smsCodeReader;

	@Override
	BasePayTask createPayTask() {
		// handler and payQuery are assigned only here, so both stay null until createPayTask runs.
		handler = new PayHandler(this);
		payQuery = new UnbindCardAgent(this, handler);
		return payQuery;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button getCodeButton = (Button) findViewById(R.id.ocp_get_code);
		timer = new ResendTimer(getCodeButton);
		smsCodeReader = new SmsCodeReader(new SmsCodeListener(this));
		smsCodeReader.register(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the register call from onCreate and cancels the timer before super.onDestroy, so
		// no later tick reaches the button.
		smsCodeReader.unregister(this);
		cancelTimer();
		super.onDestroy();
	}

	void cancelTimer() {
		timer.cancel();
	}

	void fillSmsCode(String code) {
		smsCodeInput.setText(code);
	}

	/** The get-code button waits a minute before the code may be asked again. */
	static final class ResendTimer extends CountDownTimer {

		private final Button button;

		ResendTimer(Button button) {
			super(60000, 1000);
			this.button = button;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button.setEnabled(false);
			// Shows whole seconds left, rounded down: 42350 ms shows "42秒".
			button.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// When the minute is over, the button is enabled again and gets back its get-code
			// label.
			button.setEnabled(true);
			button.setText("获取验证码");
		}
	}
}
