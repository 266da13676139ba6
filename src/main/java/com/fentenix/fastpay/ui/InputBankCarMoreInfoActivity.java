/*
 * Builds the whole form in code inside a ScrollView, one InputItemView per field. Every field
 * watcher calls updateConfirmButton, so the button follows all fields after any edit. For the CVV2
 * and phone rows the watchers record image state 1 when text is present and 0 when the field is
 * empty, and the icon click listeners read that state to choose between clearing and help. The
 * expiry picker stores year and month on the activity, and ConfirmListener later turns them into
 * the TimeAvailable extra.
 */
package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.OneKeyPayFlow;
import com.fentenix.fastpay.BankCardInfo;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.oneclickpay.StatisticsReporter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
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

	/**
	 * Same object as this; AgreementSpan uses it for resources and to start the agreement page.
	 */
	Context context;
	/**
	 * Chooses which exit path confirm and back take.
	 */
	boolean oneKeyPay;
	/**
	 * Four-character year from the date dialog; null until one is accepted.
	 */
	String year;
	/**
	 * Two-character month; it is only assigned after a valid year, so a non-empty month means year
	 * is set.
	 */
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
		// The parsed card prefills the number and supplies the bank name used as the title of the
		// help dialogs.
		BankCardInfo info = BankCardInfo.parse(getIntent().getStringExtra("payParam"));

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		backButton = new TextView(this);
		backButton.setText("返回");
		backButton.setPadding(16, 16, 16, 16);
		backButton.setOnClickListener(new BackListener());
		layout.addView(backButton);

		cardNumberInput = addRow(layout, "卡号", "请输入银行卡号", InputType.TYPE_CLASS_NUMBER);
		// The text is set before the watcher is attached. The watcher calls updateConfirmButton,
		// which reads holderNameInput and confirmButton; both are created further down and would
		// still be null here.
		cardNumberInput.getEditTextInput().setText(info.getCardNo());
		cardNumberInput.getEditTextInput().addTextChangedListener(new CardNumberWatcher());
		// The icon's first visibility comes from the prefilled text, because the watcher did not
		// run for it.
		showClearIcon(cardNumberInput);

		holderNameInput = addRow(layout, "持卡人", "请输入持卡人姓名", InputType.TYPE_CLASS_TEXT);
		holderNameInput.getEditTextInput().addTextChangedListener(new HolderNameWatcher());
		showClearIcon(holderNameInput);

		// TYPE_NULL together with the touch listener that consumes every touch keeps this field
		// fixed at 身份证 with no keyboard.
		ownerInput = addRow(layout, "证件类型", "", InputType.TYPE_NULL);
		ownerInput.getEditTextInput().setText("身份证");
		ownerInput.getEditTextInput().setOnTouchListener(new IdTypeTouchListener());
		ownerInput.getEditTextInput().setOnFocusChangeListener(new IdTypeFocusListener());
		ownerInput.getImageViewClear().setVisibility(View.GONE);

		expiryInput = addRow(layout, "有效期", "MM/YY", InputType.TYPE_NULL);
		// Not focusable, so a tap reaches the click listener and opens the date dialog; the text
		// is set only by ExpirySelectedCallback.
		expiryInput.getEditTextInput().setFocusable(false);
		expiryInput.getEditTextInput().setOnClickListener(new ExpiryClickListener());
		expiryInput.getImageViewClear().setVisibility(View.GONE);

		cvvInput = addRow(layout, "CVV2", "卡背面后三位", InputType.TYPE_CLASS_NUMBER);
		cvvInput.getEditTextInput().addTextChangedListener(new CvvWatcher());
		// The CVV2 and phone icons do not use showClearIcon: their listener clears the field or
		// shows help, depending on the image state their watcher sets.
		cvvInput.getImageViewClear().setOnClickListener(new CvvIconListener(info));

		phoneInput = addRow(layout, "手机号", "银行预留手机号", InputType.TYPE_CLASS_PHONE);
		phoneInput.getEditTextInput().addTextChangedListener(new PhoneWatcher());
		phoneInput.getImageViewClear().setOnClickListener(new PhoneIconListener(info));

		agreementText = new TextView(this);
		String agreement = "同意《用户协议》";
		SpannableString text = new SpannableString(agreement);
		// The span starts at 《, so only 《用户协议》 is clickable and 同意 stays plain text.
		text.setSpan(new AgreementSpan(), agreement.indexOf('《'), agreement.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(text);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		layout.addView(agreementText);

		confirmButton = new Button(this);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(new ConfirmListener());
		layout.addView(confirmButton);
		// Runs after all rows and the button exist; the holder name starts empty, so confirm
		// starts disabled.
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
		// State 1 is the text-present state that the other rows also use.
		row.changeImageState(1);
		// Visibility is set here only at creation; CardNumberWatcher and HolderNameWatcher update
		// it afterwards.
		row.getImageViewClear().setVisibility(row.getEditTextInput().length() > 0 ? View.VISIBLE : View.INVISIBLE);
		row.getImageViewClear().setOnClickListener(new ClearListener(row));
	}

	private static String digits(InputItemView row) {
		// Only plain spaces are removed, so grouped input such as 1234 5678 9012 3456 counts as 16
		// digits.
		return row.getEditTextInput().getText().toString().replaceAll(" ", "");
	}

	/** Confirm is enabled when the card number, holder, expiry, CVV2 and phone are complete. */
	static void updateConfirmButton(InputBankCarMoreInfoActivity activity) {
		// After spaces are removed, the card number needs 12 to 19 digits, CVV2 exactly 3 and the
		// phone exactly 11; the holder needs non-blank text and the expiry any text. For example,
		// a 16-digit card, a name, a picked expiry, 123 and an 11-digit phone enable the button.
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
		// The image is looked up by drawable name through ResourceHelper on each call.
		image.setImageResource(ResourceHelper.getDrawableId(activity, drawableName));
		layout.addView(image);
		TextView text = new TextView(activity);
		text.setText(message);
		layout.addView(text);
		// The OK button has no listener, so it only closes the dialog.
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
		// The system back key takes the same path as the on-screen back, including the statistics
		// event and the one-key cancel.
		backButton.performClick();
	}

	private final class ClearListener implements View.OnClickListener {
		private final InputItemView row;

		ClearListener(InputItemView row) {
			this.row = row;
		}

		public void onClick(View view) {
			// Setting empty text fires the row's watcher, which hides the icon and disables
			// confirm.
			row.getEditTextInput().setText("");
		}
	}

	private final class ExpiryClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// A new dialog is built on every tap, and ExpirySelectedCallback receives the choice.
			ResponsiveDialog dialog = new ResponsiveDialog(InputBankCarMoreInfoActivity.this, false);
			dialog.setListener(new ExpirySelectedCallback());
			dialog.show("有效期", "请选择信用卡有效期");
		}
	}

	private final class ConfirmListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent data = new Intent();
			data.putExtra("CardNo", digits(cardNumberInput));
			data.putExtra("UserName", holderNameInput.getEditTextInput().getText().toString().trim());
			// Builds MMYY from the stored values: month 05 with a year ending in 27 gives 0527.
			// With no month picked the extra is empty; year is always set whenever month is.
			data.putExtra("TimeAvailable", TextUtils.isEmpty(month) ? "" : month + year.substring(2));
			data.putExtra("CVN2", digits(cvvInput));
			data.putExtra("PhoneNum", digits(phoneInput));
			if (oneKeyPay) {
				// The card step closes first, then the flow pays with the same extras; if no flow
				// is current, no payment is made.
				finishOneKeyPay();
				if (OneKeyPayFlow.current != null) {
					OneKeyPayFlow.current.pay(data);
				}
				// Returns before setResult, so in one-key mode no result goes back to a caller.
				return;
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private final class PhoneWatcher implements TextWatcher {
		public void afterTextChanged(Editable editable) {
			// Spaces are removed before counting, so "138 0013 8000" counts as 11 characters and
			// closes the keyboard.
			String text = editable.toString().replaceAll(" ", "");

			if (text.length() >= 11) {
				// Runs on every edit while the count is 11 or more, so the keyboard keeps closing
				// at that length.
				closedSoftKeyBoard();
			}

			// State 1 means there is text. The click handler for this field treats state 1 as "clear".
			if (text.length() > 0) {
				phoneInput.changeImageState(1);
			} else {
				phoneInput.changeImageState(0);
			}

			updateConfirmButton(InputBankCarMoreInfoActivity.this);
		}

		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	private final class PhoneIconListener implements View.OnClickListener {
		private final BankCardInfo info;

		PhoneIconListener(BankCardInfo info) {
			this.info = info;
		}

		public void onClick(View view) {
			// With text present (state 1) the icon clears the field; otherwise it opens the
			// reserved-phone help dialog.
			if (phoneInput.getImageState() == 1) {
				phoneInput.getEditTextInput().setText("");
				return;
			}
			showHelpDialog(InputBankCarMoreInfoActivity.this, info.getBankName(),
					"银行预留手机号是您在办理该银行卡时所填写的手机号。没有预留、手机号码忘记或者已停用，可联系银行客服更新处理。",
					"ipay_bg_fastpay_phone");
		}
	}

	private final class IdTypeTouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			// Returning true consumes every touch, so the field's default touch handling never runs.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				hideKeyboard(InputBankCarMoreInfoActivity.this);
			}
			return true;
		}
	}

	private final class IdTypeFocusListener implements View.OnFocusChangeListener {
		public void onFocusChange(View view, boolean hasFocus) {
			// Gaining focus hides the keyboard instead of showing it. Losing focus does nothing.
			if (hasFocus) {
				hideKeyboard(InputBankCarMoreInfoActivity.this);
			}
		}
	}

	private final class BackListener implements View.OnClickListener {
		public void onClick(View view) {
			// The event is recorded before either exit path.
			StatisticsReporter.reportEvent("010104", null);

			DebugLogger.log("数据收集 + 010104 ");
			// One-key pay ends its own flow and cancels it instead of a plain finish.
			if (oneKeyPay) {
				// The step closes before the flow is told to cancel, the same order that confirm
				// uses before paying.
				finishOneKeyPay();
				OneKeyPayFlow.current.cancel();
				return;
			}
			finish();
		}
	}

	final class ExpirySelectedCallback implements DateSelectedCallback {
		public void onDateSelected(String selectedYear, String selectedMonth) {
			DebugLogger.log("year:" + selectedYear);

			DebugLogger.log("month:" + selectedMonth);

			// A year is accepted only with four characters. A month needs two, otherwise the previous
			// month stays.
			if ((selectedYear != null) && (selectedYear.length() == 4)) {
				year = selectedYear;
				if ((selectedMonth != null) && (selectedMonth.length() == 2)) {
					month = selectedMonth;
				}

				// A four-character year always leaves two characters, so only the month can fail here.
				// Month "05" gives "05/" plus the year's last two characters.
				if ((!TextUtils.isEmpty(year.substring(2))) && (!TextUtils.isEmpty(month))) {
					expiryInput.getEditTextInput().setText(month + "/" + year.substring(2));
				}

				// Runs for any accepted year, even when no month has been set yet.
				updateConfirmButton(InputBankCarMoreInfoActivity.this);
			}
		}
	}

	private final class AgreementSpan extends ClickableSpan {
		public void updateDrawState(TextPaint paint) {
			super.updateDrawState(paint);
			// Uses the configured color without an underline, so it stands apart from default link
			// styling.
			paint.setColor(context.getResources().getColor(
					ResourceHelper.getColorId(context, "ipay_color_value_7")));
			paint.setUnderlineText(false);
		}

		public void onClick(View view) {
			Intent intent = new Intent();
			// The agreement URL goes under "key" and the title extra is 0.
			intent.putExtra("key", PayConfigHelper.getInstance().getAgreeUrl());
			intent.putExtra("title", 0);
			intent.setClass(InputBankCarMoreInfoActivity.this, CommonWebActivity.class);
			// Started through the stored context, which is this activity.
			context.startActivity(intent);
		}
	}

	private final class CardNumberWatcher implements TextWatcher {
		public void afterTextChanged(Editable editable) {
			// Spaces are stripped and the rest trimmed, so input of only whitespace counts as empty.
			String text = editable.toString().replace(" ", "");
			if (TextUtils.isEmpty(text.trim()))
				cardNumberInput.getImageViewClear().setVisibility(View.INVISIBLE);
			else {
				cardNumberInput.getImageViewClear().setVisibility(View.VISIBLE);
			}
			// Refreshes the confirm button after the icon update on every edit.
			updateConfirmButton(InputBankCarMoreInfoActivity.this);
		}

		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	private final class HolderNameWatcher implements TextWatcher {
		public void afterTextChanged(Editable editable) {
			// Only plain spaces are removed, so a name made only of spaces hides the clear icon.
			String text = editable.toString().replaceAll(" ", "");
			if (text.length() > 0)
				holderNameInput.getImageViewClear().setVisibility(View.VISIBLE);
			else {
				holderNameInput.getImageViewClear().setVisibility(View.INVISIBLE);
			}
			// Runs on every edit, so the confirm button follows the current contents of each field.
			updateConfirmButton(InputBankCarMoreInfoActivity.this);
		}

		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	private final class CvvWatcher implements TextWatcher {
		public void afterTextChanged(Editable editable) {
			String text = editable.toString().replaceAll(" ", "");
			// State 1 marks text present. The click handler for the security code uses it to decide
			// between clearing the field and showing help.
			if (text.length() > 0)
				cvvInput.changeImageState(1);
			else {
				cvvInput.changeImageState(0);
			}
			updateConfirmButton(InputBankCarMoreInfoActivity.this);
		}

		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		}
	}

	private final class CvvIconListener implements View.OnClickListener {
		private final BankCardInfo info;

		CvvIconListener(BankCardInfo info) {
			this.info = info;
		}

		public void onClick(View view) {
			// With text present the icon clears the field; otherwise it shows the security-code help
			// dialog.
			if (cvvInput.getImageState() == 1) {
				cvvInput.getEditTextInput().setText("");
				return;
			}
			showHelpDialog(InputBankCarMoreInfoActivity.this, info.getBankName(),
					"安全码是打印在信用卡背面签名区的一组数字，一般是后3位或4位数字。", "ipay_bg_fastpay_cvv2");
		}
	}
}
