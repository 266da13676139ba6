/*
 * Builds a recharge page: a grid of preset amount buttons, a field for typing an amount, a live
 * preview of the value an amount yields, and a submit step that checks the amount and hands it to
 * PluginHandler.startPay. Button taps go through mValueListener and typing goes through
 * mTextWatcher. Both write the shared mOtherAmount, redraw the button highlights through
 * highlightSelected and fill mPredictView. submit reads mOtherAmount, checks its range, reports an
 * event for the account type and passes the amount in hundredths to the plugin, with a
 * PayResultCallback that later pops the page. Entering the page, pressing back and submitting each
 * report their own event code for each group of account types.
 */
package com.fentenix.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PluginHandler;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugFlags;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.TitleBar;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.ui.util.ViewUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ChargeView extends LinearLayout implements View.OnClickListener {
	private TitleBar mTitleBar;
	PayPageHost mParent;
	private PayMethod mPayInfo;
	private boolean mFromAccount;
	/**
	 * Preset amounts in whole units, placed into the grid in this order, so index i here is also
	 * index i in mValueButtons.
	 */
	private int[] mAmounts;
	/**
	 * Every grid button in row order, including blank filler buttons that carry no tag; the
	 * selection index passed to highlightSelected is a position in this list.
	 */
	private List<View> mValueButtons;
	private LinearLayout mValuesLayout;

	// 同一水平放置button个数
	private int mColumnCount = 3;

	private EditText mOtherValueInput;
	private TextView mPredictView;
	private Button mSubmitButton;
	private Button mClearButton;
	/**
	 * Amount currently chosen, in whole units, whether it came from a preset button or from the
	 * field; 0 means nothing is chosen, and submit refuses it.
	 */
	private int mOtherAmount = 0;

	Context mContext;

	private TextWatcher mTextWatcher = new TextWatcher() {
		public final void afterTextChanged(Editable s) {
			// Empty text resets the amount and hides the preview and the clear button; this also
			// happens when a preset tap clears the field.
			if (!TextUtils.isEmpty(s.toString())) {
				mOtherAmount = Integer.parseInt(s.toString());
				highlightSelected(-1);
				// The preview works in hundredths of the amount, so an input of 10 becomes 1000.
				String value = Integer.toString(mOtherAmount * 100);
				BigDecimal pointValue = new BigDecimal(value);
				BigDecimal preferPrice = new BigDecimal(0);
				// A positive rechargeRate is taken as a percentage of the hundredths value: rate
				// "5" on 1000 gives preferPrice 1000 × 0.05 = 50.
				if (Float.parseFloat(mPayInfo.rechargeRate) > 0) {
					preferPrice = pointValue.multiply(
							new BigDecimal(mPayInfo.rechargeRate).divide(
									new BigDecimal(100)));
				}
				// Shown value = (hundredths − preferPrice) / 100 × 10; for input 10 at rate 5 that
				// is (1000 − 50) / 100 × 10 = 95, formatted as 95.0.
				BigDecimal point = (pointValue.subtract(preferPrice))
						.divide(new BigDecimal(100)).multiply(
								new BigDecimal(10));
				DecimalFormat format = new DecimalFormat("0.0");
				String res = ResourceHelper.getString(mContext,
						"aipay_predict_value");
				String predictValue = String.format(res, format.format(point));
				// The bonus text is added only when preferPrice has a positive integer part; with
				// 50 it appends 50 / 100 = 0.5 through the aipay_predict_add format.
				if (preferPrice.intValue() > 0) {
					predictValue = predictValue
							+ String.format(ResourceHelper.getString(
									getContext(), "aipay_predict_add"),
									preferPrice.divide(new BigDecimal(100))
											.toString());
				}
				mPredictView.setVisibility(View.VISIBLE);
				mPredictView.setText(predictValue);
				mClearButton.setVisibility(View.VISIBLE);
			} else {
				mOtherAmount = 0;
				highlightSelected(-1);
				mPredictView.setVisibility(View.GONE);
				mClearButton.setVisibility(View.GONE);
			}
		}

		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Handles a preset tap. The field is cleared first because clearing fires mTextWatcher, which
	 * zeroes mOtherAmount and removes highlights; setting the amount and highlight afterwards
	 * keeps the selection. The preview uses the same arithmetic as the watcher.
	 */
	private ValueListener mValueListener = new ValueListener() {
		public final void onValueSelected(int selectedIndex, int value) {
			mOtherValueInput.setText("");
			// The cursor stays hidden until the field itself is tapped, which turns it back on in
			// onClick.
			mOtherValueInput.setCursorVisible(false);
			mOtherAmount = value;
			highlightSelected(selectedIndex);
			String point = Integer.toString(value * 100);
			BigDecimal pointValue = new BigDecimal(point);
			BigDecimal preferPrice = new BigDecimal(0);
			if (Float.parseFloat(mPayInfo.rechargeRate) > 0) {
				preferPrice = pointValue.multiply(new BigDecimal(mPayInfo.rechargeRate)
						.divide(new BigDecimal(100)));
			}
			BigDecimal points = (pointValue.subtract(preferPrice))
					.divide(new BigDecimal(100)).multiply(new BigDecimal(10));

			DecimalFormat format = new DecimalFormat("0.0");
			String res = ResourceHelper.getString(mContext,
					"aipay_predict_value");
			String predictValue = String.format(res, format.format(points));
			if (preferPrice.intValue() > 0) {
				predictValue = predictValue
						+ String.format(ResourceHelper.getString(getContext(),
								"aipay_predict_add"),
								preferPrice.divide(new BigDecimal(100)).toString());
			}
			mPredictView.setVisibility(View.VISIBLE);
			mPredictView.setText(predictValue);
		}

	};

	/**
	 * Receives the tapped button's position in mValueButtons and its preset amount.
	 */
	public interface ValueListener {
		void onValueSelected(int index, int value);
	}

	public ChargeView(Context context, PayPageHost parent, boolean fromAccount,
			PayMethod info) {
		super(context);
		mContext = context;
		// With debug flags on, rows hold four buttons; otherwise they hold three.
		if (DebugFlags.enabled)
			mColumnCount = 4;
		else
			mColumnCount = 3;
		mParent = parent;
		mFromAccount = fromAccount;
		mPayInfo = info;
		mValueButtons = new ArrayList<View>();

		mAmounts = new int[] { 1, 2, 5, 10, 15, 20, 25, 30, 50, 75, 100 };
		setLayoutParams(new LayoutParams(-1, -1));
		// Screen type 0 inflates the aipay_charge_face_h layout and any other type the _v one.
		// Inflation must come first, because every view looked up below has to exist in the
		// inflated layout.
		if (SDKApi.mScreenType == 0)
			LayoutInflater.from(getContext()).inflate(
					ResourceHelper.getLayoutId(context, "aipay_charge_face_h"),
					this);
		else
			LayoutInflater.from(getContext()).inflate(
					ResourceHelper.getLayoutId(context, "aipay_charge_face_v"),
					this);
		mValuesLayout = (LinearLayout) findViewById(ResourceHelper.getId(
				context, "v_charge_values"));
		mOtherValueInput = (EditText) findViewById(ResourceHelper.getId(
				context, "et_other_value"));
		mPredictView = (TextView) findViewById(ResourceHelper.getId(context,
				"tv_predict_value"));
		mSubmitButton = (Button) findViewById(ResourceHelper.getId(context,
				"btn_submit"));
		mClearButton = (Button) findViewById(ResourceHelper.getId(context,
				"btn_clear"));
		mSubmitButton.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		mOtherValueInput.setOnClickListener(this);
		mOtherValueInput.addTextChangedListener(mTextWatcher);
		// The keyboard's Done action submits just as the submit button does; returning false
		// leaves other actions to the default handling.
		mOtherValueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public final boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submit();
					return true;
				}
				return false;
			}
		});

		// Must run after mValuesLayout is found and mColumnCount is set, since it reads both.
		buildValueButtons();
		mTitleBar = new TitleBar(context, findViewById(ResourceHelper.getId(
				context, "v_title_bar")));
		// Back button: it reports an event for the account type group, hides the keyboard, then
		// pops the page through the static PayPageHost instance rather than through mParent.
		mTitleBar.setLeftButton(new OnClickListener() {
			public final void onClick(View v) {
				// 分渠道统计返回
				switch (mPayInfo.accountType) {
				case 1:
				case 20:
					ReportTracker.report("22334", null);
					break;
				case 9:
				case 21:
					ReportTracker.report("22434", null);
					break;
				case 15:
					ReportTracker.report("22534", null);
					break;
				case 22:
					ReportTracker.report("22134", null);
					break;
				}
				ViewUtils.hideSoftKeyboard(mContext);
				PayPageHost.getInstance().pop();
			}
		});
		mTitleBar.setTitle(info.accountDesc);

		// 分渠道统计进入充值页
		switch (mPayInfo.accountType) {
		// Types 1 and 20 share an entry code, and so do 9 and 21; 15 and 22 each have their own,
		// and any other type reports nothing. The back, submit and exit reports group the types
		// the same way.
		case 1:
		case 20:
			ReportTracker.report("22331", null);
			break;
		case 9:
		case 21:
			ReportTracker.report("22431", null);
			break;
		case 15:
			ReportTracker.report("22531", null);
			break;
		case 22:
			ReportTracker.report("22131", null);
			break;
		}
	}

	/**
	 * The row count is the ceiling of amounts / columns. With 11 amounts, 3 columns give 4 rows
	 * and 4 columns give 3 rows, and both give 12 buttons. A slot past the end of mAmounts gets
	 * value 0, which createValueButton turns into a blank filler with no tag.
	 */
	private void buildValueButtons() {
		int buttonLength = mAmounts.length;
		int rows = 0;
		if (buttonLength % mColumnCount == 0) {
			rows = buttonLength / mColumnCount;
		} else {
			rows = buttonLength / mColumnCount + 1;
		}
		int index = 0;
		for (int i = 0; i < rows; i++) {
			// Every row, the first included, gets a 12 dp top margin.
			int margin = ViewUtils.dipToPx(12, getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, margin, 0, 0);
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			row.setLayoutParams(params);
			mValuesLayout.addView(row);

			for (int j = 0; j < mColumnCount; j++) {
				int value = 0;
				if (index < mAmounts.length) {
					value = mAmounts[index];
				}
				Button button = null;
				// The outer columns get a 10 dp inner margin and the middle ones 5 dp on each side,
				// so the row edges stay flush.
				switch (j == mColumnCount - 1 ? 2 : Math.min(j, 1)) {
				case 0:
					button = createValueButton(value, 0,
							ViewUtils.dipToPx(10, getContext()));
					break;
				case 1:
					button = createValueButton(value,
							ViewUtils.dipToPx(5, getContext()),
							ViewUtils.dipToPx(5, getContext()));
					break;
				case 2:
					button = createValueButton(value,
							ViewUtils.dipToPx(10, getContext()), 0);
					break;
				}
				row.addView(button);
				mValueButtons.add(button);
				index++;
			}
		}

		// Only tagged buttons, the ones with a real amount, get a listener, so fillers do nothing
		// when tapped; position is the list index that highlightSelected compares against.
		for (int i = 0; i < mValueButtons.size(); i++) {
			final Button button = (Button) mValueButtons.get(i);
			final int position = i;
			if (button.getTag() != null) {
				button.setOnClickListener(new OnClickListener() {
					public final void onClick(View v) {
						mValueListener.onValueSelected(position,
								(Integer) button.getTag());
					}
				});
			}
		}
	}

	/**
	 * Paints the button at selectedIndex as selected and every other tagged button as unselected;
	 * -1 unselects them all. Fillers are skipped, so they stay transparent.
	 */
	private void highlightSelected(int selectedIndex) {
		for (int i = 0; i < mValueButtons.size(); i++) {
			Button button = (Button) mValueButtons.get(i);
			if (button.getTag() != null) {
				if (i == selectedIndex) {
					button.setBackgroundResource(ResourceHelper.getColorId(
							getContext(), "aipay_blue"));
					button.setTextColor(getContext().getResources().getColor(
							ResourceHelper.getColorId(getContext(),
									"aipay_white")));
				} else {
					button.setBackgroundResource(ResourceHelper.getColorId(
							getContext(), "aipay_grey_light"));
					button.setTextColor(getContext().getResources().getColor(
							ResourceHelper.getColorId(getContext(),
									"aipay_black_2")));
				}
			}
		}
	}

	/**
	 * Makes one button 40 dp high with weight 1, so the buttons in a row share its width equally.
	 * A positive value gets a label, an Integer tag holding the amount and the selectable
	 * background; 0 gives a transparent button with no text and no tag.
	 */
	private Button createValueButton(int value, int marginLeft, int marginRight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewUtils.dipToPx(40, getContext()));
		params.setMargins(marginLeft, 0, marginRight, 0);
		params.weight = 1;
		Button button = new Button(getContext());
		button.setLayoutParams(params);
		button.setTextColor(getContext().getResources().getColor(
				ResourceHelper.getColorId(this.getContext(),
						"aipay_charge_textcolor_selector")));
		if (value > 0) {
			button.setText(String.format(ResourceHelper.getString(
					getContext(), "aipay_balance_yuan"), value));
			button.setTag(value);
			button.setBackgroundResource(ResourceHelper.getDrawableId(
					getContext(), "aipay_charge_value_selector"));
		} else {
			button.setBackgroundColor(getContext().getResources().getColor(
					ResourceHelper.getColorId(getContext(), "aipay_transparent")));
		}
		return button;
	}

	/**
	 * The id checks are separate ifs. Clear resets the field, the amount, the highlights and the
	 * preview; tapping the field shows the cursor again after a preset tap has hidden it.
	 */
	public final void onClick(View v) {
		if (v.getId() == ResourceHelper.getId(getContext(), "btn_submit")) {
			submit();
		}
		if (v.getId() == ResourceHelper.getId(getContext(), "btn_clear")) {
			mOtherValueInput.setText("");
			mOtherAmount = 0;
			highlightSelected(-1);
			mPredictView.setVisibility(View.GONE);
			mClearButton.setVisibility(View.GONE);
		}
		if (v.getId() == ResourceHelper.getId(getContext(), "et_other_value")) {
			mOtherValueInput.setCursorVisible(true);
		}
	}

	/**
	 * Checks mOtherAmount and starts payment; any failed check shows a toast and returns before
	 * anything is reported.
	 */
	public final void submit() {
		// Accepted amounts run from 1 to 99999 units, so the 0 left when nothing is chosen is
		// refused here.
		if (mOtherAmount <= 0 || mOtherAmount > 99999) {
			showToast(ResourceHelper.getString(getContext(),
					"aipay_pay_value_error"));
			return;
		}

		// 限制银行卡的单笔最小充值金额
		if ((mPayInfo.accountType == 15 || mPayInfo.accountType == 22)
				&& mOtherAmount < mPayInfo.minPayFee / 100) {
			// minPayFee is in hundredths, and the check cuts it to whole units by integer
			// division: 1000 gives 10, so account types 15 and 22 refuse amounts under 10, while
			// the toast shows minPayFee divided by 100.
			showToast("银行卡最小充值金额为"
							+ new BigDecimal(mPayInfo.minPayFee)
									.divide(new BigDecimal(100)) + "元，请重新输入");
			return;
		}

		// 分渠道统计支付页成功调起
		HashMap<String, String> headers = new HashMap<String, String>();
		// The reported amount is in hundredths; 25 is sent as "2500".
		headers.put("面额", mOtherAmount * 100 + "");
		switch (mPayInfo.accountType) {
		case 1:
		case 20:
			ReportTracker.report("22332", headers);
			break;
		case 9:
		case 21:
			ReportTracker.report("22432", headers);
			break;
		case 15:
			ReportTracker.report("22532", headers);
			break;
		case 22:
			ReportTracker.report("22132", headers);
			break;
		}

		// The amount passed on is also in hundredths, worked out through BigDecimal, so 25 becomes
		// 2500. The callback keeps this view so it can pop the page once the result arrives.
		PluginHandler.startPay(mParent.activity, mFromAccount,
				mPayInfo.accountType, MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo(),
				mPayInfo, new BigDecimal(mOtherAmount).multiply(
						new BigDecimal(100)).intValue(), new PayResultCallback(
						this));
	}

	private void showToast(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports the exit event for the account type group, grouping the types as the other reports
	 * do.
	 */
	public final void reportExit() {
		// 分渠道统计返回商户
		switch (mPayInfo.accountType) {
		case 1:
		case 20:
			ReportTracker.report("22333", null);
			break;
		case 9:
		case 21:
			ReportTracker.report("22433", null);
			break;
		case 15:
			ReportTracker.report("22533", null);
			break;
		case 22:
			ReportTracker.report("22133", null);
			break;
		}
	}
}
