/*
 * Phone-registration screen built in code: a phone field, a get-code button and a code field
 * stacked vertically. A tap checks the trimmed number, then reports an event, shows a loading
 * dialog, moves focus to the code field and asks the shared SmsCodeRequest for a code, with the
 * phone set first. The main-thread callback closes the dialog, then either stores the request id
 * and toasts, or toasts the server's or network message. An invalid number gets only a toast.
 */
package com.fentenix.account.channel.ipay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentenix.oneclickpay.StatisticsReporter;
import com.fentenix.ui.dialog.LoadingDialog;

/**
 * 手机号注册: the phone number, the button that asks for an SMS code (GetCodeListener) and
 * the code field. requestId keeps the server's id of the code sent, for the registration that
 * follows.
 */
public class RegisterPhoneFragment extends Fragment {

	/**
	 * Set in onCreateView; the toasts and the loading dialog use it, so they need the view to have
	 * been created first.
	 */
	Activity activity;
	EditText phoneInput;
	EditText codeInput;
	Button getCodeButton;
	/**
	 * Set from the result on code 0; it stays 0 until a code has been sent.
	 */
	int requestId;
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		phoneInput = new EditText(activity);
		phoneInput.setHint("请输入手机号码");
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		layout.addView(phoneInput);
		getCodeButton = new Button(activity);
		getCodeButton.setText("获取验证码");
		getCodeButton.setOnClickListener(new GetCodeListener());
		layout.addView(getCodeButton);
		codeInput = new EditText(activity);
		codeInput.setHint("请输入验证码");
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(codeInput);
		return layout;
	}

	/** Eleven digits starting with 1. */
	static boolean isValidPhone(String phone) {
		// Example: "10000000000" (eleven digits starting with 1) passes, while ten digits, a
		// leading 0, a space or null fail, which is why the caller trims first.
		return phone != null && phone.matches("1\\d{10}");
	}

	void showLoading(Activity activity, String message) {
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	/**
	 * Closes the stored dialog and clears the field, so a second call does nothing.
	 */
	void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/** The code is on its way: the user types it in the code field. */
	void onCodeRequested() {
		showToast(this, "验证码已发送");
	}

	static void showToast(RegisterPhoneFragment fragment, String text) {
		Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show();
	}

	private final class GetCodeListener implements View.OnClickListener {
		/**
		 * Requires the trimmed number to pass isValidPhone before anything is logged, shown or
		 * requested.
		 */
		public void onClick(View view) {
			String phone = phoneInput.getText().toString().trim();

			if (isValidPhone(phone)) {
				StatisticsReporter.reportEvent("register_get_code", null);
				showLoading(activity, "验证码获取中...");

				// Focus moves to the code field so the user can type the code once it arrives.
				codeInput.setFocusableInTouchMode(true);
				codeInput.setFocusable(true);
				codeInput.requestFocusFromTouch();

				// The phone goes onto the shared instance before request, which copies it when
				// called.
				SmsCodeRequest.getInstance().phone = phone;
				SmsCodeRequest.getInstance().request(activity, new SmsCodeRequest.Callback() {
					// Every result dismisses the loading dialog, but codes other than 0, -99 and -2
					// show nothing else.
					public void onResult(int code, String result) {
						dismissLoading();
						if (code == 0) {
							// On code 0 the result must be a decimal integer, or parseInt throws.
							requestId = Integer.parseInt(result);

							onCodeRequested();
						} else if (code == -99) {
							showToast(RegisterPhoneFragment.this, result);
						} else if (code == -2) {
							showToast(RegisterPhoneFragment.this, result);
						}
					}
				});
				return;
			}
			showToast(RegisterPhoneFragment.this, "请输入正确的手机号码");
		}
	}
}
