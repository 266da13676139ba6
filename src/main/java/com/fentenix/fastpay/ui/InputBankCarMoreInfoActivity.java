package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.c.c;
import com.fentenix.fastpay.b.a;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.ui.util.ViewUtils;

/**
 * 补全银行卡信息: card number, holder, ID type, expiry (MM/YY, picked in the date dialog), CVV2 and
 * the bank's phone number; confirm is enabled once each is complete. As a step of the one-key pay
 * (extra "oneKeyPay", the card from extra "payParam") confirm goes on with the one-click pay, which
 * takes the details as typed, and back ends it; otherwise confirm hands the details back to the
 * caller (setResult). Either way they are the extras CardNo, UserName, TimeAvailable (MMYY), CVN2
 * and PhoneNum.
 */
public class InputBankCarMoreInfoActivity extends Activity {

	Context context;
	boolean oneKeyPay;
	String year;
	String month;
	InputItemView cardNumberInput;
	InputItemView holderNameInput;
	InputItemView ownerInput;
	InputItemView expiryInput;
	InputItemView cvvInput;
	InputItemView phoneInput;
	TextView backButton;
	TextView agreementText;
	Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		oneKeyPay = getIntent().getBooleanExtra("oneKeyPay", false);
		a info = a.parse(getIntent().getStringExtra("payParam"));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		backButton = new TextView(this);
		backButton.setText("返回");
		backButton.setPadding(16, 16, 16, 16);
		backButton.setOnClickListener(new InputBankCarMoreInfoActivity$19(this));
		layout.addView(backButton);

		cardNumberInput = addRow(layout, "卡号", "请输入银行卡号", InputType.TYPE_CLASS_NUMBER);
		cardNumberInput.getEditTextInput().setText(info.d());
		cardNumberInput.getEditTextInput().addTextChangedListener(new InputBankCarMoreInfoActivity$22(this));
		showClearIcon(cardNumberInput);

		holderNameInput = addRow(layout, "持卡人", "请输入持卡人姓名", InputType.TYPE_CLASS_TEXT);
		holderNameInput.getEditTextInput().addTextChangedListener(new InputBankCarMoreInfoActivity$24(this));
		showClearIcon(holderNameInput);

		ownerInput = addRow(layout, "证件类型", "", InputType.TYPE_NULL);
		ownerInput.getEditTextInput().setText("身份证");
		ownerInput.getEditTextInput().setOnTouchListener(new InputBankCarMoreInfoActivity$14(this));
		ownerInput.getEditTextInput().setOnFocusChangeListener(new InputBankCarMoreInfoActivity$15(this));
		ownerInput.getImageViewClear().setVisibility(View.GONE);

		expiryInput = addRow(layout, "有效期", "MM/YY", InputType.TYPE_NULL);
		expiryInput.getEditTextInput().setFocusable(false);
		expiryInput.getEditTextInput().setOnClickListener(new ExpiryClickListener());
		expiryInput.getImageViewClear().setVisibility(View.GONE);

		cvvInput = addRow(layout, "CVV2", "卡背面后三位", InputType.TYPE_CLASS_NUMBER);
		cvvInput.getEditTextInput().addTextChangedListener(new InputBankCarMoreInfoActivity$25(this));
		cvvInput.getImageViewClear().setOnClickListener(new InputBankCarMoreInfoActivity$26(this, info));

		phoneInput = addRow(layout, "手机号", "银行预留手机号", InputType.TYPE_CLASS_PHONE);
		phoneInput.getEditTextInput().addTextChangedListener(new InputBankCarMoreInfoActivity$10(this));
		phoneInput.getImageViewClear().setOnClickListener(new InputBankCarMoreInfoActivity$11(this, info));

		agreementText = new TextView(this);
		String agreement = "同意《用户协议》";
		SpannableString text = new SpannableString(agreement);
		text.setSpan(new InputBankCarMoreInfoActivity$21(this), agreement.indexOf('《'), agreement.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(text);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		layout.addView(agreementText);

		confirmButton = new Button(this);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(new ConfirmListener());
		layout.addView(confirmButton);
		updateConfirmButton(this);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	private InputItemView addRow(LinearLayout layout, String label, String hint, int inputType) {
		InputItemView row = new InputItemView(this, label, hint);
		row.getEditTextInput().setInputType(inputType);
		layout.addView(row);
		return row;
	}

	/** The row's icon clears it, and shows only while there is text. */
	private void showClearIcon(final InputItemView row) {
		row.changeImageState(1);
		row.getImageViewClear().setVisibility(row.getEditTextInput().length() > 0 ? View.VISIBLE : View.INVISIBLE);
		row.getImageViewClear().setOnClickListener(new ClearListener(row));
	}

	private static String digits(InputItemView row) {
		return row.getEditTextInput().getText().toString().replaceAll(" ", "");
	}

	/** Confirm is enabled when the card number, holder, expiry, CVV2 and phone are complete. */
	static void updateConfirmButton(InputBankCarMoreInfoActivity activity) {
		boolean complete = digits(activity.cardNumberInput).matches("\\d{12,19}")
				&& activity.holderNameInput.getEditTextInput().getText().toString().trim().length() > 0
				&& activity.expiryInput.getEditTextInput().length() > 0
				&& digits(activity.cvvInput).matches("\\d{3}")
				&& digits(activity.phoneInput).matches("\\d{11}");
		activity.confirmButton.setEnabled(complete);
	}

	static void showHelpDialog(InputBankCarMoreInfoActivity activity, String title, String message, String drawableName) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(activity);
		image.setImageResource(ResourceHelper.getDrawableId(activity, drawableName));
		layout.addView(image);
		TextView text = new TextView(activity);
		text.setText(message);
		layout.addView(text);
		new AlertDialog.Builder(activity).setTitle(title).setView(layout).setPositiveButton("确定", null).show();
	}

	static void hideKeyboard(InputBankCarMoreInfoActivity activity) {
		ViewUtils.hideSoftKeyboard(activity);
	}

	void closedSoftKeyBoard() {
		hideKeyboard(this);
	}

	/** The one-key pay's card step closes. */
	void finishOneKeyPay() {
		finish();
	}

	@Override
	public void onBackPressed() {
		backButton.performClick();
	}

	private final class ClearListener implements View.OnClickListener {
		private final InputItemView row;

		ClearListener(InputItemView row) {
			this.row = row;
		}

		public void onClick(View view) {
			row.getEditTextInput().setText("");
		}
	}

	private final class ExpiryClickListener implements View.OnClickListener {
		public void onClick(View view) {
			ResponsiveDialog dialog = new ResponsiveDialog(InputBankCarMoreInfoActivity.this, false);
			dialog.setListener(new InputBankCarMoreInfoActivity$20(InputBankCarMoreInfoActivity.this));
			dialog.show("有效期", "请选择信用卡有效期");
		}
	}

	private final class ConfirmListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent data = new Intent();
			data.putExtra("CardNo", digits(cardNumberInput));
			data.putExtra("UserName", holderNameInput.getEditTextInput().getText().toString().trim());
			data.putExtra("TimeAvailable", TextUtils.isEmpty(month) ? "" : month + year.substring(2));
			data.putExtra("CVN2", digits(cvvInput));
			data.putExtra("PhoneNum", digits(phoneInput));
			if (oneKeyPay) {
				finishOneKeyPay();
				if (c.a_4 != null) {
					c.a_4.a(data);
				}
				return;
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
