/*
 * A dialog for the SMS step of a card payment. It shows the card's last four digits, the amount in
 * yuan and the bound phone, and asks the PaymentHandler to send the code. The typed code or a
 * cancel goes to the SmsVerifyListener. The send outcome must be reported back through
 * onSendSmsSuccess or onSendSmsFail, which toast it; the failure call also re-enables the send
 * button.
 */
package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yintong.pay.sdk.PaymentHandler;

/**
 * 连连一键支付短信验证框: asks the SDK to send the SMS code to the bound phone, takes the code and
 * hands it to the listener (or cancel).
 */
public final class VerifyDialog extends Dialog {

	private final Activity activity;
	private final EditText codeInput;
	private final Button sendButton;

	public VerifyDialog(Activity activity, int amount, final String bindMobile, final String cardNo,
			final PaymentHandler paymentHandler, final SmsVerifyListener listener) {
		super(activity);
		this.activity = activity;
		setTitle("短信验证");
		// Back and outside taps can't close the dialog, so the user leaves only through the
		// buttons' callbacks.
		setCancelable(false);
		// A null card number, or one shorter than four characters, gives an empty tail;
		// "...12345678" gives "5678". The tail is both shown and sent with the SMS request.
		final String tail = cardNo == null || cardNo.length() < 4 ? "" : cardNo.substring(cardNo.length() - 4);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(activity);
		// amount is in fen, so 1234 shows as 12.34.
		message.setText(String.format("使用尾号%s的银行卡支付 %2.2f 元，验证码将发送至 %s", tail, amount / 100f, bindMobile));
		layout.addView(message);
		codeInput = new EditText(activity);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setHint("短信验证码");
		layout.addView(codeInput);
		sendButton = new Button(activity);
		sendButton.setText("获取验证码");
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled at once so the code isn't requested twice; only onSendSmsFail turns it
				// back on.
				sendButton.setEnabled(false);
				paymentHandler.sendSms(bindMobile, tail);
			}
		});
		layout.addView(sendButton);
		Button okButton = new Button(activity);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The code is passed untrimmed and may be empty; neither this button nor cancel
				// dismisses the dialog here.
				listener.onSmsVerified(codeInput.getText().toString());
			}
		});
		layout.addView(okButton);
		Button cancelButton = new Button(activity);
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onSmsCancelled();
			}
		});
		layout.addView(cancelButton);
		setContentView(layout);
	}

	public void onSendSmsSuccess() {
		Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
	}

	public void onSendSmsFail() {
		sendButton.setEnabled(true);
		Toast.makeText(activity, "短信下发失败", Toast.LENGTH_SHORT).show();
	}
}
