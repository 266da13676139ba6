/*
 * A card form whose shown fields the pay task decides. onCreate copies the order, the items
 * message and the card number from the intent into payTask, prepares it, and shows only the rows
 * whose names appear in payTask.items. Each field gets its own watcher or listener built on this
 * activity; the intent's pre-filled values are set only after those are attached. isValid holds
 * every field rule, keyed by item name. startPay turns the requested items into ParamPair values
 * for payTask.submit.
 */
package com.fentenix.oneclickpay;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.fastpay.keypad.SecureKeyboard;
import com.fentenix.fastpay.protocol.base.ParamPair;
import com.fentenix.fastpay.response.GetItemsMessageResponse;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.pay.mobile.iapppaysecservice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 新卡支付表单: shows the card fields the pay channel asks for (payTask.items), checks them and
 * hands them to payTask.submit; details already typed (extras UserName, PhoneNum, CVN2,
 * TimeAvailable) fill their fields. The CVV2 is typed on the secure keypad, the expiry picked in
 * ResponsiveDialog; pay is enabled only when every shown field is valid and the privacy box is
 * ticked.
 */
public abstract class BaseUnbindCardActivity extends BaseEndSessionActivity {

	/** The form's fields by item name, with the row each shows in. */
	private static final String[] ITEMS = { "BankName", "PhoneNum", "CardPwd", "CVN2", "TimeAvailable", "CDTNum",
			"UserName", "SmsCheckCode" };
	/**
	 * ROWS[i] is the row of ITEMS[i], and valueOf's inputs use the same index, so a new item needs
	 * its row and its input at the same position in both.
	 */
	private static final int[] ROWS = { R.id.ocp_row_bank_name, R.id.ocp_row_phone, R.id.ocp_row_card_pwd,
			R.id.ocp_row_cvv, R.id.ocp_row_expiry, R.id.ocp_row_id_no, R.id.ocp_row_user_name, R.id.ocp_row_sms_code };

	BasePayTask payTask;
	SecureKeyboard keyboard;
	EditText bankNameInput;
	TextView phoneInput;
	View clearIcon;
	EditText cardPwdInput;
	View cardPwdError;
	TextView cvvInput;
	EditText expiryInput;
	View expiryError;
	EditText idNoInput;
	View extraFieldError;
	EditText userNameInput;
	EditText smsCodeInput;
	View errorTip;
	CompoundButton privacyBox;
	View payButton;
	String expiryYear;
	String expiryMonth;
	String dialogTitle = "有效期";
	String dialogMessage = "请选择信用卡有效期";
	/**
	 * The names the pay task asks for. It may hold names outside ITEMS, such as CDTType, which
	 * have no row but may still be sent by startPay.
	 */
	private List<String> items;

	abstract BasePayTask createPayTask();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocp_unbind_card);
		// payTask needs its three inputs before prepare(), and its items are read only after
		// prepare() returns.
		payTask = createPayTask();
		payTask.orderInfo = (GetOrderMessageResponse) getIntent().getSerializableExtra("GetOrderMessageResponse");
		payTask.payInfo = (GetItemsMessageResponse) getIntent().getSerializableExtra("GetItemsMessageResponse");
		payTask.cardNo = getIntent().getStringExtra("CARD_NO");
		payTask.prepare();
		// A null items array gives an empty form where only the privacy box gates pay; otherwise
		// this is a fixed-size view of the task's array.
		items = payTask.items == null ? new ArrayList<String>() : Arrays.asList(payTask.items);
		for (int i = 0; i < ITEMS.length; i++) {
			// Rows not asked for are GONE, so they take no space and validateInput skips their
			// values.
			findViewById(ROWS[i]).setVisibility(items.contains(ITEMS[i]) ? View.VISIBLE : View.GONE);
		}

		findViewById(R.id.ocp_title).setOnTouchListener(new DismissOnTouchListener(this));
		((TextView) findViewById(R.id.ocp_card_no)).setText(payTask.cardNo);
		bankNameInput = (EditText) findViewById(R.id.ocp_bank_name);
		bankNameInput.addTextChangedListener(new RefreshWatcher(this));
		phoneInput = (TextView) findViewById(R.id.ocp_phone);
		clearIcon = findViewById(R.id.ocp_phone_clear);
		phoneInput.addTextChangedListener(new ClearIconWatcher(this));
		phoneInput.setOnFocusChangeListener(new ClearIconFocusListener(this));
		clearIcon.setOnClickListener(new ClearPhoneListener(this));
		cardPwdInput = (EditText) findViewById(R.id.ocp_card_pwd);
		cardPwdError = findViewById(R.id.ocp_card_pwd_error);
		cardPwdInput.addTextChangedListener(new CardPwdWatcher(this));
		cvvInput = (TextView) findViewById(R.id.ocp_cvv);
		// TYPE_NULL keeps the system keyboard off the CVV field, so input comes only from the
		// SecureKeyboard anchored to it.
		cvvInput.setInputType(InputType.TYPE_NULL);
		cvvInput.setOnFocusChangeListener(new CvvFocusListener(this));
		findViewById(R.id.ocp_cvv_clear).setOnClickListener(new ClearCvvListener(this));
		keyboard = new SecureKeyboard(this, "请输入卡背面后三位");
		keyboard.setAnchorView(cvvInput);
		keyboard.setCallback(new ResultTextCallback(this));
		expiryInput = (EditText) findViewById(R.id.ocp_expiry);
		expiryError = findViewById(R.id.ocp_expiry_error);
		expiryInput.addTextChangedListener(new ExpiryWatcher(this));
		expiryInput.setOnFocusChangeListener(new ExpiryFocusListener(this));
		expiryInput.setOnClickListener(new ShowDialogClickListener(this));
		idNoInput = (EditText) findViewById(R.id.ocp_id_no);
		findViewById(R.id.ocp_id_no_clear).setOnClickListener(new ClearIdNoListener(this));
		extraFieldError = findViewById(R.id.ocp_id_no_error);
		idNoInput.addTextChangedListener(new ExtraFieldWatcher(this));
		idNoInput.setOnFocusChangeListener(new ExtraFieldFocusListener(this));
		userNameInput = (EditText) findViewById(R.id.ocp_user_name);
		errorTip = findViewById(R.id.ocp_error_tip);
		userNameInput.addTextChangedListener(new HideErrorWatcher(this));
		userNameInput.addTextChangedListener(new ValidateOnTextChangeWatcher(this));
		smsCodeInput = (EditText) findViewById(R.id.ocp_sms_code);
		smsCodeInput.addTextChangedListener(new ValidateOnTextChangeWatcher(this));
		findViewById(R.id.ocp_get_code).setOnClickListener(new MesCodeClickListener(this));
		privacyBox = (CompoundButton) findViewById(R.id.ocp_privacy);
		privacyBox.setOnCheckedChangeListener(new PrivacyCheckedListener(this));
		findViewById(R.id.ocp_agreement).setOnClickListener(new OpenAgreementListener(this));
		payButton = findViewById(R.id.ocp_pay);
		payButton.setOnClickListener(new PayByOneClickListener(this));
		// the card details typed before this form (InputBankCarMoreInfoActivity) stand in its fields
		userNameInput.setText(getIntent().getStringExtra("UserName"));
		// These setText calls fire the watchers attached above, just like typing would.
		phoneInput.setText(getIntent().getStringExtra("PhoneNum"));
		cvvInput.setText(getIntent().getStringExtra("CVN2"));
		// TimeAvailable arrives as MMYY: "0930" gives expiryMonth "09", expiryYear "2030" and the
		// text "09/30". An empty or missing extra leaves all three unset.
		String expiry = getIntent().getStringExtra("TimeAvailable");
		if (!TextUtils.isEmpty(expiry)) {
			expiryMonth = expiry.substring(0, 2);
			expiryYear = "20" + expiry.substring(2);
			expiryInput.setText(expiryMonth + "/" + expiry.substring(2));
		}
		// Runs once after all pre-filling, so the pay button starts in the right state even if no
		// watcher fired.
		validateInput();
	}

	/** The rule each field's value must meet. */
	static boolean isValid(String item, String value) {
		if (value == null) {
			return false;
		}
		if ("PhoneNum".equals(item)) {
			// Eleven digits starting with 1, such as "13800000000".
			return value.matches("1\\d{10}");
		} else if ("CardPwd".equals(item) || "SmsCheckCode".equals(item)) {
			// The card password and the SMS code are both exactly six digits.
			return value.matches("\\d{6}");
		} else if ("CVN2".equals(item)) {
			return value.matches("\\d{3}");
		} else if ("TimeAvailable".equals(item)) {
			// Must be MM/YY with a month from 01 to 12, so "13/30" and "9/30" fail here.
			if (!value.matches("(0[1-9]|1[0-2])/\\d{2}")) {
				return false;
			}
			Calendar now = Calendar.getInstance();
			// Both sides count months since year 0. "03/30" gives 2030*12+3 = 24363. The current
			// month adds 1 to the 0-based Calendar.MONTH, so a card expiring this month still
			// passes and only earlier months fail.
			int expiry = (2000 + Integer.parseInt(value.substring(3))) * 12 + Integer.parseInt(value.substring(0, 2));
			return expiry >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
		} else if ("CDTNum".equals(item)) {
			// Either 15 digits, or 17 digits followed by a digit or an X in either case.
			return value.matches("\\d{15}|\\d{17}[\\dXx]");
		}
		// Every other item, such as BankName or UserName, only needs one non-blank character.
		return value.trim().length() > 0;
	}

	private String valueOf(String item) {
		TextView[] inputs = { bankNameInput, phoneInput, cardPwdInput, cvvInput, expiryInput, idNoInput,
				userNameInput, smsCodeInput };
		// An item outside ITEMS gives index -1 and throws, so callers pass only ITEMS names; the
		// result is trimmed.
		return inputs[Arrays.asList(ITEMS).indexOf(item)].getText().toString().trim();
	}

	/** Enables pay when the privacy box is ticked and every shown field is valid. */
	boolean validateInput() {
		boolean valid = privacyBox.isChecked();
		// Every shown item is checked even after one fails, and an unticked privacy box alone
		// keeps pay disabled.
		for (String item : ITEMS) {
			if (items.contains(item) && !isValid(item, valueOf(item))) {
				valid = false;
			}
		}
		payButton.setEnabled(valid);
		return valid;
	}

	void refreshState() {
		validateInput();
	}

	/** An expiry already past is shown as an error. */
	void updateExpiryState() {
		String expiry = expiryInput.getText().toString();
		// An empty field shows no error, and the text is checked untrimmed, unlike in
		// validateInput.
		expiryError.setVisibility(expiry.length() > 0 && !isValid("TimeAvailable", expiry) ? View.VISIBLE : View.GONE);
	}

	/** A wrong ID number is shown as an error once the field is left. */
	void updateExtraFieldState() {
		String idNo = idNoInput.getText().toString().trim();
		// While the field has focus the error stays hidden, so it appears only after the user
		// leaves a wrong number.
		extraFieldError.setVisibility(!idNoInput.hasFocus() && idNo.length() > 0 && !isValid("CDTNum", idNo)
				? View.VISIBLE : View.GONE);
	}

	void onExtraFieldEdited() {
		errorTip.setVisibility(View.GONE);
	}

	/** The SMS code goes to the phone number typed, so that must be a phone number. */
	boolean checkPhoneNumber(String phone) {
		if (isValid("PhoneNum", phone)) {
			return true;
		}
		// Failure is reported to the user here, so a caller only needs to stop on false.
		Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		return false;
	}

	static boolean canPay(BaseUnbindCardActivity activity) {
		return activity.validateInput();
	}

	/** Hands the shown fields to the pay task as name/value pairs. */
	static void startPay(BaseUnbindCardActivity activity) {
		ArrayList<ParamPair> list = new ArrayList<ParamPair>();
		// Goes in the task's own item order; names outside ITEMS, other than CDTType, are skipped.
		for (String item : activity.items) {
			ParamPair pair = new ParamPair();
			pair.name = item;
			if ("CDTType".equals(item)) {
				// only the ID card is offered
				pair.value = "0";
			} else if ("TimeAvailable".equals(item)) {
				// Built from expiryMonth and expiryYear rather than the field's text: "03" and
				// "2030" give "0330", the same MMYY form as the TimeAvailable extra.
				pair.value = activity.expiryMonth + activity.expiryYear.substring(2);
			} else if (Arrays.asList(ITEMS).contains(item)) {
				// Trimmed field text, as validateInput checked it.
				pair.value = activity.valueOf(item);
			} else {
				continue;
			}
			list.add(pair);
		}
		activity.payTask.submit(list);
	}

	static void handleTouchUp(BaseUnbindCardActivity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard through the window's decor view, whichever field opened it.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
