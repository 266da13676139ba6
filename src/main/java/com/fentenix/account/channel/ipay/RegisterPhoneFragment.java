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

import com.fentenix.ui.dialog.LoadingDialog;

/**
 * 手机号注册: the phone number, the button that asks for an SMS code (RegisterPhoneFragment$2) and
 * the code field. requestId keeps the server's id of the code sent, for the registration that
 * follows.
 */
public class RegisterPhoneFragment extends Fragment {

	Activity activity;
	EditText phoneInput;
	EditText codeInput;
	Button getCodeButton;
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
		getCodeButton.setOnClickListener(new RegisterPhoneFragment$2(this));
		layout.addView(getCodeButton);
		codeInput = new EditText(activity);
		codeInput.setHint("请输入验证码");
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(codeInput);
		return layout;
	}

	/** Eleven digits starting with 1. */
	static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	void showLoading(Activity activity, String message) {
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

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
}
