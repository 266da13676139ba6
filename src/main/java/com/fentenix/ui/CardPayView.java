/*
 * Builds a payment screen for prepaid cards. The user picks a card type, then a face value: for
 * mobile cards it comes from a configured price list, and for other cards it is typed in and
 * multiplied by 100. The user then enters a card number and password and submits. The constructor
 * inflates the layout and fills the card-type lists through initCardData, then wires watchers,
 * length filters and key listeners whose limits depend on payType and the selected type. The
 * submit button and the keyboard Done action lead to submitPayment, which validates lengths and
 * works out the amount in fen. It then either calls startPayment at once or builds a confirmation
 * dialog whose button calls it; startPayment hands the data to PluginHandler and routes the result
 * code to PayPageHost.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayConfig;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultListener;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PluginHandler;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.TitleBar;
import com.fentenix.ui.dialog.CustomDialog;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.ui.util.ViewUtils;
import com.fentenix.utils.SpacedTextFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPayView extends LinearLayout implements View.OnClickListener {

	static final String TAG = CardPayView.class.getSimpleName();
	/**
	 * Largest mobile card number length, used only to size the card-number length filter; the
	 * submit button instead uses mobileCardNoMinLength, and submitPayment checks against
	 * validMobileCardNoLengths.
	 */
	private int mobileCardNoLength = 19; 
	private int mobilePwdLength = 21;
	
	private int mobileCardNoMinLength = 10;
	private int mobilePwdMinLength = 8;
	
	/**
	 * Game-card limits start at these defaults, and applyCardTypeLimits overwrites them for known
	 * card types. gameCardNoLength is both the filter size and the exact length submitPayment
	 * requires.
	 */
	private int gameCardNoLength = 20; 
	private int gameCardPwdLength = 15; 
	private int gameCardPwdMinLength = 8; 

	//to check card no is validness of certain length: Mobile 17 (some provinces 10 or 16), Unicom 15, Telecom 19.
	private int[] validMobileCardNoLengths = {10, 15, 16, 17, 19};
	/**
	 * A stripped mobile password must have exactly one of these lengths, or submitPayment rejects
	 * it.
	 */
	private int[] validMobilePwdLengths = {8, 17, 18, 19, 21};
	private TextView keyTypeText;
	private TextView faceValueText;
	private EditText cardNoInput;
	private Button clearCardNoButton;
	private EditText pwdInput;
	private Button clearPwdButton;
	private TextView cardNoErrorTips;
	private TextView pwdErrorTips;

	/**
	 * Order being paid; it supplies payType, the title, discount, rechargeRate and ifSplit, and is
	 * passed on to ChannelPay and PluginHandler.
	 */
	private PayMethod orderInfo;

	/**
	 * cardTypeKeys and operatorNames are filled together so that the same index gives a card
	 * type's key and its display name; selectedOperatorIndex indexes both.
	 */
	private List<String> cardTypeKeys;
	private List<String> operatorNames;
	/**
	 * Created here rather than in initCardData because initCardData only adds to it; it holds face
	 * values in fen as numeric strings for the selected mobile operator.
	 */
	private List<String> faceValues = new ArrayList<String>();
	/**
	 * Maps each mobile operator key to the channel code passed to startPayment; it is filled only
	 * when payType is 2.
	 */
	private Map<String, String> operatorCodes;
	private int selectedOperatorIndex = 0;

	private EditText gameCardValueInput;
	private Button clearValueButton;
	private Button submitButton;
	private TitleBar titleBar;
	PrefsHelper prefs;
	Context context;
	/**
	 * Replaced in the constructor by the order's account type. Across the class, 2 selects the
	 * mobile-card path and any other value selects the game-card path.
	 */
	int payType = 2;
	private ViewGroup operatorLayout;
	private ViewGroup faceValueLayout;
	private ViewGroup gameCardLayout;
	/**
	 * Index into faceValues of the chosen face value; it is reset to 0 whenever the operator
	 * changes, because faceValues is rebuilt then.
	 */
	private int selectedFaceValueIndex = 0;

	boolean isCharge;

	private boolean isFromPay;

	private boolean isFromAccount;

	public CardPayView(Context context, PayMethod orderInfo, final boolean isCharge, boolean isFromPay, boolean isFromAccount){
		super(context);
		DebugLogger.log("isCharge:"+isCharge+" isFromPay:"+isFromPay+" isFromAccount:"+isFromAccount);
		this.context = context;
		this.isFromPay = isFromPay;
		this.isFromAccount = isFromAccount;
		this.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		// SDKApi.mScreenType 0 selects the layout with the _h suffix, and any other value selects
		// the _v one. Both must supply every id looked up below.
		if(SDKApi.mScreenType == 0){
			LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "aipay_no_card_pay_h"),this);
		}else{
			LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "aipay_no_card_pay_v"),this);
		}
		this.orderInfo = orderInfo;
		this.isCharge = isCharge;
		// payType, orderInfo and the isFrom flags must be set before initCardData runs, since it
		// branches on payType and filterDenominations reads the others.
		payType = orderInfo.getAccountType();

		prefs = new PrefsHelper(context);
		// prefs is created on the line above because the game-card branch of initCardData reads
		// the stored card list from it.
		initCardData();
		titleBar = new TitleBar(context, findViewById(ResourceHelper.getId(context, "v_title_aipay")));
		titleBar.setLeftButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button logs a report code chosen by card kind, hides the soft keyboard
				// and pops this page off the PayPageHost stack.
				if(payType== 2){
					ReportTracker.report("22611", null);
				}else{
					ReportTracker.report("22711", null);
				}
				ViewUtils.hideSoftKeyboard(CardPayView.this.context);
				PayPageHost.getInstance().pop();
			}
		});
		titleBar.setTitle(orderInfo.accountDesc);
		operatorLayout = (ViewGroup) findViewById(ResourceHelper.getId(context, "operatorLayout"));
		faceValueLayout = (ViewGroup) findViewById(ResourceHelper.getId(context, "faceValueLayout"));
		gameCardLayout = (ViewGroup) findViewById(ResourceHelper.getId(context, "game_card_layout"));
		gameCardValueInput = (EditText) findViewById(ResourceHelper.getId(context, "game_card_value"));
		clearValueButton = (Button) findViewById(ResourceHelper.getId(context, "btn_clear_value"));
		clearValueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gameCardValueInput.setText("");
			}
		});
		gameCardValueInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button for the typed card value tracks whether the field holds any
				// text.
				if (s.length() > 0) {
					clearValueButton.setVisibility(View.VISIBLE);

				} else {
					clearValueButton.setVisibility(View.GONE);

				}
			}
		});
		gameCardValueInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Unlike the card and password fields, focusing this field shows its clear button
				// even when the field is empty.
				if (hasFocus) {
					clearValueButton.setVisibility(View.VISIBLE);
				} else {
					clearValueButton.setVisibility(View.GONE);
				}
			}
		});

		submitButton = (Button) findViewById(ResourceHelper.getId(context, "btn_submit"));
		// Starts disabled; only the card-number and password watchers below enable it, once both
		// fields are long enough.
		submitButton.setEnabled(false);
		keyTypeText = (TextView) findViewById(ResourceHelper.getId(context, "keyType"));
		faceValueText = (TextView) findViewById(ResourceHelper.getId(context, "faceValue"));
		cardNoInput = (EditText) findViewById(ResourceHelper.getId(context, "pay_no"));
		clearCardNoButton = (Button) findViewById(ResourceHelper.getId(context, "btn_clear_no"));
		cardNoErrorTips = (TextView) findViewById(ResourceHelper.getId(context, "tv_no_err_tips_aipay"));
		clearCardNoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardNoInput.setText("");
			}
		});
		new SpacedTextFormatter(cardNoInput);
		//filter the length of card
		if(payType == 2){
			// For mobile cards this allows 19 + 19/4 = 23 characters, and for game cards
			// gameCardNoLength + gameCardNoLength/4 (20 + 5 = 25 by default). The extra quarter
			// leaves room for spaces, which the key listener accepts and submitPayment strips. The
			// filter keeps the number given when it is built, so it must be rebuilt whenever the
			// limits change, as onClick does.
			cardNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileCardNoLength+mobileCardNoLength/4)});
		}else{
			cardNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(gameCardNoLength+gameCardNoLength/4)});
		}
		// This watcher reads pwdInput, which is only looked up further down in the constructor, so
		// no text change may reach it before that assignment.
		cardNoInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides a card-number error tip left by the last submit attempt.
				if (cardNoErrorTips.getVisibility() == View.VISIBLE) {
					cardNoErrorTips.setVisibility(View.GONE);
				}
				if (s.length() > 0){
					clearCardNoButton.setVisibility(View.VISIBLE);
					if(payType == 2){
						// The lengths are taken after trim only, so inner spaces count. A mobile
						// card needs at least 10 characters and a password of at least 8. A game
						// card's number needs at least the full gameCardNoLength, and its password
						// at least gameCardPwdMinLength.
						if (cardNoInput.getText().toString().trim().length()>=mobileCardNoMinLength&&pwdInput.getText().toString().trim().length()>=mobilePwdMinLength) {
							submitButton.setEnabled(true);
						}else{
							submitButton.setEnabled(false);
						}
					}else{
						if (cardNoInput.getText().toString().trim().length()>=gameCardNoLength&&pwdInput.getText().toString().trim().length()>=gameCardPwdMinLength) {
							submitButton.setEnabled(true);
						}else{
							submitButton.setEnabled(false);
						}
					}
				}
				else {
					clearCardNoButton.setVisibility(View.GONE);
				}
			}
		});
		cardNoInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && cardNoInput.getText().toString().length() > 0) {
					clearCardNoButton.setVisibility(View.VISIBLE);
				} else {
					clearCardNoButton.setVisibility(View.GONE);
				}
			}
		});

		pwdInput = (EditText) findViewById(ResourceHelper.getId(context, "pay_pass"));
		clearPwdButton = (Button) findViewById(ResourceHelper.getId(context, "btn_clear_pass"));
		pwdErrorTips =  (TextView) findViewById(ResourceHelper.getId(context, "tv_pwd_err_tips_aipay"));
		clearPwdButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwdInput.setText("");
			}
		});
		new SpacedTextFormatter(pwdInput);
		if(payType == 2){
			// Mobile passwords get 21 + 21/4 = 26 characters and game passwords 15 + 15/4 = 18 by
			// default. onClick rebuilds the game filter after applyCardTypeLimits changes the
			// length.
			pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobilePwdLength+mobilePwdLength/4)});
		}else{
			pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(gameCardPwdLength+gameCardPwdLength/4)});
		}
		pwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (pwdErrorTips.getVisibility() == View.VISIBLE) {
					pwdErrorTips.setVisibility(View.GONE);
				}
				if (s.length() > 0){
					clearPwdButton.setVisibility(View.VISIBLE);
				}
				else {
					clearPwdButton.setVisibility(View.GONE);
				}
				// Unlike the card-number watcher, this one re-evaluates the submit button even
				// when the password field has just been emptied.
				if(payType == 2){
					if (cardNoInput.getText().toString().trim().length()>=mobileCardNoMinLength&&pwdInput.getText().toString().trim().length()>=mobilePwdMinLength) {
						submitButton.setEnabled(true);
					}else{
						submitButton.setEnabled(false);
					}
				}else{
					if (cardNoInput.getText().toString().trim().length()>=gameCardNoLength&&pwdInput.getText().toString().trim().length()>=gameCardPwdMinLength) {
						submitButton.setEnabled(true);
					}else{
						submitButton.setEnabled(false);
					}
				}
			}
		});
		pwdInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && pwdInput.getText().toString().length() > 0) {
					clearPwdButton.setVisibility(View.VISIBLE);
				} else {
					clearPwdButton.setVisibility(View.GONE);
				}
			}
		});
		cardNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The keyboard's Next action on the card number moves focus straight to the
				// password field.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					cardNoInput.clearFocus();
					pwdInput.requestFocus();
					return true;
				}
				return false;
			}
		});
		pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Done on the password field behaves like the submit button: it logs the same
				// report code and runs the same validation, even while the button is disabled.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(payType== 2){
						ReportTracker.report("22606", null);
					}else{
						ReportTracker.report("22706", null);
					}
					submitPayment();
					return true;
				}
				return false;
			}
		});
		// Shows the first card type that initCardData kept as the default selection, which matches
		// selectedOperatorIndex 0.
		if (operatorNames.size() > 0) {
			keyTypeText.setText(operatorNames.get(0));
		}
		if (isCharge) {
			submitButton.setText("");
		} else {
			submitButton.setText("");
		}
		if(payType == 2){
			// Mobile cards show the first allowed face value, which matches selectedFaceValueIndex
			// 0. Game cards hide the face-value picker and show the typed-value field instead.
			if (faceValues.size() > 0) {
				faceValueText.setText(faceValues.get(0));
				showBalance(faceValues.get(0));
			}
			ReportTracker.report("22601", null);
		}else{
			ReportTracker.report("22701", null);
			faceValueLayout.setVisibility(View.GONE);
			gameCardLayout.setVisibility(View.VISIBLE);
		}


		submitButton.setOnClickListener(this);
		operatorLayout.setOnClickListener(this);
		faceValueLayout.setOnClickListener(this);
		gameCardValueInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isCharge) {
					return;
				}
			}
		});
		// The starting key listener follows the card type at index 0. SNDACARD numbers accept
		// lowercase letters and use a text keyboard, while every other type accepts only digits
		// and spaces. onClick swaps the listener when the type changes.
		if(cardTypeKeys.size() > 0 && "SNDACARD".equalsIgnoreCase(cardTypeKeys.get(selectedOperatorIndex))){
			cardNoInput.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars = {'0','1','2','3','4','5','6','7','8','9',' ','a','b','c','d','e','f','g','h','i','j',
							'k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
					return numberChars;
				}
			});
		}else{
			cardNoInput.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_NUMBER;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars = {'0','1','2','3','4','5','6','7','8','9',' '};
					return numberChars;
				}
			});
		}

		// Passwords accept digits only, for every card type.
		pwdInput.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = {'0','1','2','3','4','5','6','7','8','9'};
				return numberChars;
			}
		});
	}

	/**
	 * Fills the parallel type lists. For mobile cards, an operator is listed only if
	 * filterDenominations leaves it at least one face value, and faceValues starts with the values
	 * of the first operator kept. For other cards, each preference entry dianka_i must hold a code
	 * and a name separated by '#'. At least one entry must exist, because an entry without '#' and
	 * an empty list both throw on the index lookups. The limits of the first type are then
	 * applied.
	 */
	private void initCardData() {
		cardTypeKeys = new ArrayList<String>();
		operatorNames = new ArrayList<String>();
		if(payType== 2){
			operatorCodes = new HashMap<String, String>();
			operatorCodes.put("shenzhoufu_pay_szx", "0");
			operatorCodes.put("shenzhoufu_pay_unicom", "1");
			operatorCodes.put("shenzhoufu_pay_telecom", "2");

			List<String> szx = filterDenominations("shenzhoufu_pay_szx");
			if (szx.size() > 0) {
				faceValues.addAll(szx);
				cardTypeKeys.add("shenzhoufu_pay_szx");
				operatorNames.add(ResourceHelper.getString(getContext(),
						"aipay_op_yidong"));
			}
			List<String> uni = filterDenominations("shenzhoufu_pay_unicom");
			if (uni.size() > 0) {
				// Only the first listed operator's values are loaded; later operators just add
				// their key and name, and their values are loaded when onClick selects them.
				if (faceValues.size() <= 0) {
					faceValues.addAll(uni);
				}
				cardTypeKeys.add("shenzhoufu_pay_unicom");
				operatorNames.add(ResourceHelper.getString(getContext(),
						"aipay_op_liantong"));
			}
			List<String> tele = filterDenominations("shenzhoufu_pay_telecom");
			if (tele.size() > 0) {
				if (faceValues.size() <= 0) {
					faceValues.addAll(tele);
				}
				cardTypeKeys.add("shenzhoufu_pay_telecom");
				operatorNames.add(ResourceHelper.getString(getContext(),
						"aipay_op_dianxin"));
			}
		}else{
			String cardNum = prefs
					.getString("dianka_num", "0");
			// The stored count must be a plain integer string; the default "0" yields no entries,
			// and anything non-numeric throws NumberFormatException.
			int count = Integer.parseInt(cardNum);
			for(int i=0; i<count; i++){
				String card = prefs
						.getString("dianka_"+i, "");
				// Empty slots are skipped, so the lists can end up shorter than the stored count
				// while staying aligned with each other.
				if(!TextUtils.isEmpty(card)){
					String[] cardStrings = card.split("#");
					String acCode = cardStrings[0];
					String name = cardStrings[1];
					cardTypeKeys.add(acCode);
					operatorNames.add(name);
				}
			}
			applyCardTypeLimits(cardTypeKeys.get(0));
		}

	}

	/**
	 * Sets the game-card number length, the password length and the minimum password length for a
	 * type, matched ignoring case. A type that matches no branch keeps whatever values the
	 * previously applied type left. For example, QQCARD gives 9/12/12, so the number filter built
	 * later allows 9 + 2 = 11 characters and the password filter 12 + 3 = 15.
	 */
	private void applyCardTypeLimits(String cardType) {
		if(TextUtils.isEmpty(cardType))
			return;
		DebugLogger.log("cardType:"+cardType);
		if(cardType.equalsIgnoreCase("")){
			gameCardNoLength = 13;
			gameCardPwdLength = 10;
			gameCardPwdMinLength = 10;
		}else if(cardType.equalsIgnoreCase("SNDACARD")){
			gameCardNoLength = 15;
			gameCardPwdLength = 9;
			gameCardPwdMinLength = 8;
		}else if(cardType.equalsIgnoreCase("QQCARD")){
			gameCardNoLength = 9;
			gameCardPwdLength = 12;
			gameCardPwdMinLength = 12;
		}else if(cardType.equalsIgnoreCase("WANMEI")){
			gameCardNoLength = 10;
			gameCardPwdLength = 15;
			gameCardPwdMinLength = 15;
		}else if(cardType.equalsIgnoreCase("NETEASE")){
			gameCardNoLength = 13;
			gameCardPwdLength = 9;
			gameCardPwdMinLength = 9;
		}else if(cardType.equalsIgnoreCase("ZONGYOU")){
			gameCardNoLength = 15;
			gameCardPwdLength = 15;
			gameCardPwdMinLength = 15;
		}else if(cardType.equalsIgnoreCase("")){
			gameCardNoLength = 20;
			gameCardPwdLength = 12;
			gameCardPwdMinLength = 12;
		}else if(cardType.equalsIgnoreCase("")){
			gameCardNoLength = 16;
			gameCardPwdLength = 8;
			gameCardPwdMinLength = 8;
		}else if(cardType.equalsIgnoreCase("TIANXIA")){
			gameCardNoLength = 15;
			gameCardPwdLength = 8;
			gameCardPwdMinLength = 8;
		}else if(cardType.equalsIgnoreCase("JUNNET")){
			gameCardNoLength = 16;
			gameCardPwdLength = 16;
			gameCardPwdMinLength = 16;
		}
		DebugLogger.log("mDiankaCardnoLength:mDiankaPwdMaxLength:mDiankaPwdMinLength = "+
				+gameCardNoLength+":"+gameCardPwdLength+":"+gameCardPwdMinLength);
			
	}

	/**
	 * Returns the face values of the given operator that can be used for this order.
	 */
	private List<String> filterDenominations(String payment) {
		List<String> l = new ArrayList<String>();
		// Both amounts are in fen. diff_amount is what the account balance leaves unpaid; for
		// example, an amount of 1000 with a balance of 300 gives 700.
		int amount = payAmount();
		int diff_amount = amount - IpayAccountApi.getInstance().mBalance;
		List<String> priceList = null;
		// Any key other than the first two falls through to the telecom price list.
		if ("shenzhoufu_pay_szx".equalsIgnoreCase(payment)) {
			priceList = PayConfig
					.getInstance(context)
					.getShenZhouFuPayList("shenzhoufu_pay_szx");
		} else if("shenzhoufu_pay_unicom".equalsIgnoreCase(payment)){
			priceList = PayConfig
					.getInstance(context)
					.getShenZhouFuPayList("shenzhoufu_pay_unicom");
		}
		else {
			priceList = PayConfig
					.getInstance(context)
					.getShenZhouFuPayList("shenzhoufu_pay_telecom");
		}
		// The three conditions exclude each other, so each price is added at most once. From a pay
		// flow with an account, prices "500", "800" and "1000" against a 700 shortfall keep 800
		// and 1000. From a pay flow without an account, the full 1000 is needed and only 1000 is
		// kept. Outside a pay flow, every price is kept. Each price must parse as an integer.
		for (String p : priceList) {
			if(isFromPay&& isFromAccount){
				if (Integer.parseInt(p) >= diff_amount) {
					l.add(p);
				}
			}
			if(isFromPay&& !isFromAccount){
				if (Integer.parseInt(p) >= amount) {
					l.add(p);
				}
			}
			if(!isFromPay){
				l.add(p);
			}
		}
		return l;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getId(getContext(),"operatorLayout")) {
			AlertDialog.Builder b = new AlertDialog.Builder(getContext());
			final String[] operators = this.operatorNames
					.toArray(new String[this.operatorNames.size()]);
			b.setSingleChoiceItems(operators, selectedOperatorIndex,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Changing the type invalidates the old face-value index, so it goes
							// back to the first entry of the rebuilt list.
							selectedOperatorIndex = which;
							selectedFaceValueIndex = 0;
							keyTypeText.setText(operatorNames.get(which));
							if(payType == 2){
								// faceValues is refilled in place for the new operator. If nothing
								// is left, the fields are kept as they were, and submitPayment
								// later stops with its not-enough toast because the list is empty.
								faceValues.clear();
								faceValues.addAll(filterDenominations(cardTypeKeys
										.get(which)));
								if (faceValues == null || faceValues.isEmpty()) {
									// No available price!
								} else {
									showBalance(faceValues.get(0));
									Map<String, String> properties = new HashMap<String, String>();
						            properties.put("", cardTypeKeys.get(which));
						            ReportTracker.report("22604", properties);
						            // Clearing both fields runs their watchers, which hide the
						            // clear buttons and re-check the submit button against the new
						            // limits.
						            cardNoInput.setText("");
									pwdInput.setText("");
									//filter the length of card
									cardNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobileCardNoLength+mobileCardNoLength/4)});
									pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mobilePwdLength+mobilePwdLength/4)});
								}
							}else{
								// The new type's limits must be applied before the filters below
								// are rebuilt, because each LengthFilter copies its length when
								// created.
								applyCardTypeLimits(cardTypeKeys.get(selectedOperatorIndex));
								// the card number takes letters only for the card type whose numbers have them
								final boolean letters = "SNDACARD".equalsIgnoreCase(cardTypeKeys.get(selectedOperatorIndex));
								// Rebuilt for each selection so that letters are accepted only
								// when SNDACARD is picked; the accepted set matches the one the
								// constructor uses.
								cardNoInput.setKeyListener(new NumberKeyListener() {
									@Override
									public int getInputType() {
										return letters ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER;
									}

									@Override
									protected char[] getAcceptedChars() {
										return (letters ? "0123456789 abcdefghijklmnopqrstuvwxyz" : "0123456789 ").toCharArray();
									}
								});
								Map<String, String> properties = new HashMap<String, String>();
					            properties.put("", cardTypeKeys.get(selectedOperatorIndex));
					            ReportTracker.report("22704", properties);
								// The typed card value is cleared too, because it belongs to the
								// previous card type.
								cardNoInput.setText("");
								pwdInput.setText("");
								gameCardValueInput.setText("");
								pwdInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(gameCardPwdLength+gameCardPwdLength/4)});
								//filter the length of card
								cardNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(gameCardNoLength+gameCardNoLength/4)});
							}
							dialog.dismiss();
						}
					});
			b.show();
		}
		else if(v.getId() == ResourceHelper.getId(getContext(),"faceValueLayout")){

			showFaceValueDialog();
		}
		else if(v.getId() == ResourceHelper.getId(getContext(),"btn_submit")){
			if(payType== 2){
				ReportTracker.report("22606", null);
			}else{
				ReportTracker.report("22706", null);
			}
			submitPayment();
		}
	}

	/**
	 * Validates the stripped card number and password for the current card kind, and records the
	 * first error message found. It marks the failing fields, reports the error and stops if there
	 * is one. Otherwise it works out the amount in fen and decides whether startPayment runs now
	 * or only from a confirmation dialog's button, depending on the isFrom flags, the discount and
	 * the split and recharge settings of the order.
	 */
	private void submitPayment() {
		String cardNo = cardNoInput.getText().toString().trim();
		String pwd = pwdInput.getText().toString().trim();
		// Spaces are removed before any check, so only the remaining characters count; "1234 5678
		// 9012 3456 7" becomes 17 characters.
		cardNo = cardNo.replaceAll(" ", "");
		pwd = pwd.replaceAll(" ", "");
		String error = "";
		if (TextUtils.isEmpty(cardNo)) {
			cardNoErrorTips.setVisibility(View.VISIBLE);
			error = ResourceHelper.getString(context,"aipay_card_not_empty");
		} else if (TextUtils.isEmpty(pwd)) {
			pwdErrorTips.setVisibility(View.VISIBLE);
			error = ResourceHelper.getString(context,"aipay_pwd_not_empty");
		}
		else{
			if(payType==2) {
				boolean isValidCardNo = false;
				// A mobile card number is valid only at one of the exact lengths in
				// validMobileCardNoLengths; 18 characters fail even though the field allows more.
				for (int len : validMobileCardNoLengths) {
					if (len == cardNo.length()) {
						isValidCardNo = true;
						break;
					}
				}
				if (!isValidCardNo) {
					error = ResourceHelper.getString(context,"aipay_card_invalid");
					cardNoInput.setSelected(true);
					cardNoErrorTips.setVisibility(View.VISIBLE);
				}
				boolean isValidDecoderPwd = false;
				// continue to detect pwd!
				for (int len : validMobilePwdLengths) {
					if (len == pwd.length()) {
						isValidDecoderPwd = true;
						break;
					}
				}
				if (!isValidDecoderPwd){
					// A card-number error takes precedence: the password message is kept only when
					// the card number passed. For example, a 17-character number with a
					// 20-character password reports the password, and a 12-character number
					// reports the card number.
					if(TextUtils.isEmpty(error)){
						error = ResourceHelper.getString(context,"aipay_pwd_invalid");
						pwdErrorTips.setVisibility(View.VISIBLE);
						pwdInput.setSelected(true);
					}					
				}
				// When both are wrong, the card field is marked selected as well as showing its
				// tip.
				if (!isValidDecoderPwd&&!isValidCardNo){
					cardNoInput.setSelected(true);
				}
			}else{
				// Game card numbers must match gameCardNoLength exactly, not just reach a minimum;
				// gameCardPwdMinLength only gates the submit button.
				if (cardNo.length() != gameCardNoLength) {
					error = ResourceHelper.getString(context,"aipay_card_invalid");
					cardNoErrorTips.setVisibility(View.VISIBLE);
					cardNoInput.setSelected(true);
				}
				if("SNDACARD".equalsIgnoreCase(cardTypeKeys
					.get(selectedOperatorIndex))){
					// SNDACARD passwords may be gameCardPwdLength or one shorter, so with 15/9/8
					// both 9 and 8 digits pass; this branch does not show the password tip itself.
					if (pwd.length() != gameCardPwdLength&&pwd.length() != gameCardPwdLength-1&&TextUtils.isEmpty(error)){
						error = ResourceHelper.getString(context,"aipay_pwd_invalid");
						pwdInput.setSelected(true);
					}
				}else{
					if (pwd.length() != gameCardPwdLength&&TextUtils.isEmpty(error)){
						error = ResourceHelper.getString(context,"aipay_pwd_invalid");
						pwdErrorTips.setVisibility(View.VISIBLE);
						pwdInput.setSelected(true);
					}
				}
				// Whenever some error is set and the password length differs from
				// gameCardPwdLength, the password tip is shown and the card field is marked
				// selected. For SNDACARD this is the only place the password tip appears.
				if (pwd.length() != gameCardPwdLength&&!TextUtils.isEmpty(error)){
					pwdErrorTips.setVisibility(View.VISIBLE);
					cardNoInput.setSelected(true);
				}

			}
		}
		// Any validation error is reported under the card kind's key and ends the attempt before
		// any amount is computed.
		if(!TextUtils.isEmpty(error)){
			Map<String, String> properties = new HashMap<String, String>();
			if(payType== 2){
				properties.put("error_clickPayByMobileCards", error);
				ReportTracker.report("22607", properties);
			}else{
				properties.put("error_clickPayByGameCards", error);
				ReportTracker.report("22707", properties);
			}
			return;
		}
		String payCardType = null;
		int amount = 0;
		int pay_amount = payAmount();
		if(payType  == 2){
			// An empty list means the chosen operator had no face value at or above the required
			// amount.
			if (faceValues.isEmpty()) {
				showToast(ResourceHelper.getString(context,"aipay_value_not_enough"));
				return;
			}
			payCardType = operatorCodes
					.get(cardTypeKeys
							.get(selectedOperatorIndex));
			// The mobile amount is the selected face value, already in fen, and the channel is the
			// operator's code from operatorCodes.
			amount = Integer.parseInt(faceValues.get(selectedFaceValueIndex));
		}else{
			String cardValue = gameCardValueInput.getText().toString().trim();
			if (TextUtils.isEmpty(cardValue)) {
				showToast(ResourceHelper.getString(context,"aipay_value_not_empty"));
				return;
			}
			// The typed value is taken as whole units and must be an integer. Above 1000 is
			// refused, and when not charging, value * 100 must cover the order; for example, 5
			// against 600 fen is refused because 500 < 600.
			if(Integer.parseInt(cardValue)>1000){
				showToast(ResourceHelper.getString(context,"aipay_gamecard_value_strict"));
				return;
			}
			if (!isCharge && Integer.parseInt(cardValue)*100 < pay_amount) {
				showToast(ResourceHelper.getString(context,"aipay_value_not_enough"));
				return;
			}
			payCardType = cardTypeKeys
					.get(selectedOperatorIndex);
			int price = Integer.parseInt(cardValue);
			if (price <= 0 || price > 99999) {
				showToast(ResourceHelper.getString(getContext(), "aipay_value_invalid"));
				return;
			}
			Map<String, String> properties = new HashMap<String, String>();
	        properties.put("", price+"");
	        ReportTracker.report("22705", properties);
			showBalance(cardValue);
			// Converts whole units to fen: a typed 50 becomes 5000.
			amount = new BigDecimal(price).multiply(new BigDecimal(100)).intValue();
		}

		final String payChannel = payCardType;
		final int amountFinal = amount;
		final String cardNoFinal = cardNo;
		final String pwdFinal = pwd;
		// This branch covers a pay flow without an account. The amount equal to the order with
		// discount 100 falls through to startPayment. Equal with discount above 100 asks for
		// confirmation. Any other case either stops, or, when the card is worth more, asks for
		// confirmation of the top-up split.
		if(isFromPay&&!isFromAccount){
			DebugLogger.log("pay mIsFromPay:"+isFromPay+"  mIsFromAccount"+isFromAccount);
			if(amount == pay_amount && orderInfo.discount == 100){
				//普通渠道支付
			}else if(amount == pay_amount && orderInfo.discount > 100){
				//渠道支付+充值+打折+分成
				if(payType== 2){
					Map<String, String> properties = new HashMap<String, String>();
					properties.put("type", "2");
			        ReportTracker.report("22602", properties);
				}else{
					Map<String, String> properties = new HashMap<String, String>();
					properties.put("type", "2");
			        ReportTracker.report("22702", properties);
				}
				// rCount = amount * (discount - 100) / 100, truncated. For example, 1000 fen at
				// discount 120 gives 1000 * 0.2 = 200. Dividing by 100 always terminates, so
				// BigDecimal.divide without a scale cannot throw here.
				int rCount = new BigDecimal(amountFinal).multiply(new BigDecimal(orderInfo.discount - 100).divide(new BigDecimal(100))).intValue();
				String msg =context.getString(ResourceHelper.getStringId(context, "aipay_cardpay_tips"), new Object[]{amountFinal,PriceFormatter.format(rCount, "")});
				new CustomDialog.Builder(context)
						.setTitle("")
						.setMessage(msg)
						.setNeutralButton("", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(payType== 2){
									ReportTracker.report("22603", null);
								}else{
									ReportTracker.report("22703", null);
								}
								dialog.dismiss();
								startPayment(payChannel, amountFinal, cardNoFinal, pwdFinal);
							}
						}).create();

				// Returns so that payment starts only from the dialog button's handler.
				return;
			}else{
				boolean isDisappear = true;
				// Comparing the order total with the card amount: a smaller card shows a toast and
				// stops, a larger card continues, and an equal amount (reached only when discount
				// is below 100) stops without a message.
				if(pay_amount>amount){
					Toast.makeText(context, "所选面额小于支付金额.", Toast.LENGTH_SHORT).show();
					isDisappear = false;
				}else if(pay_amount<amount){
					isDisappear = true;
				}else{
					isDisappear = false;
				}
				if(isDisappear){
					{
						// Overpaying is allowed only when the application supports a wallet and
						// the order has ifSplit 1; otherwise a toast is shown and nothing is paid.
						if(!MyApplication.getInstance().isSupportWallet || orderInfo.ifSplit!= 1){
							Toast.makeText(context, "面额与支付金额不一致，不能进行支付，请选择其它面额或其它支付方式", Toast.LENGTH_SHORT).show();
							return;
						}
						int rCount = 0;//打折减少的币数
						int rechargeCount = 0;//充值增加的币数
						DecimalFormat decimalFormat=new DecimalFormat("0.0"); //保留1位小数
						if(orderInfo.discount>100){
							rCount = new BigDecimal(MyApplication.getInstance().price).multiply(new BigDecimal(orderInfo.discount-100).divide(new BigDecimal(100))).intValue();
						}
						// The excess over the order is the top-up. With amount 3000, pay_amount
						// 1000 and rechargeRate "5", chongzhi_amount is 2000, rechargeCount is
						// 2000 * 0.05 = 100, and rmb is (2000 - 100) / 10 = 190.0. rechargeRate
						// must parse as a number, or this throws.
						int chongzhi_amount = amount-pay_amount;
						if(Float.parseFloat(orderInfo.rechargeRate)>0){
							rechargeCount = new BigDecimal(chongzhi_amount).multiply(new BigDecimal(orderInfo.rechargeRate).divide(new BigDecimal(100))).intValue();
						}
						String rmb = decimalFormat.format(new BigDecimal(chongzhi_amount-rechargeCount).divide(new BigDecimal(10))); //保留1位小数
						String msg = null;
						// Picks one of four message templates by which of rCount and rechargeCount
						// are nonzero; each template takes its arguments in the order passed here.
						if(rCount == 0&&rechargeCount==0){
							msg =context.getString(ResourceHelper.getStringId(context, "aipay_cardpay_charge_tips"), new Object[]{PriceFormatter.format(amountFinal, ""), PriceFormatter.format(pay_amount, ""), PriceFormatter.format(chongzhi_amount, ""), rmb});
						}else if(rCount!=0&&rechargeCount==0){
							msg =context.getString(ResourceHelper.getStringId(context, "aipay_cardpay_payfee_tips"), new Object[]{PriceFormatter.format(amountFinal, ""), PriceFormatter.format(pay_amount, ""),PriceFormatter.format(rCount, ""), PriceFormatter.format(chongzhi_amount, ""), rmb});
						}else if(rCount==0&&rechargeCount!=0){
							msg =context.getString(ResourceHelper.getStringId(context, "aipay_cardpay_chargefee_tips"), new Object[]{PriceFormatter.format(amountFinal, ""), PriceFormatter.format(pay_amount, ""),PriceFormatter.format(chongzhi_amount, ""), rmb,PriceFormatter.format(rechargeCount, "")});
						}else{
							msg =context.getString(ResourceHelper.getStringId(context, "aipay_cardpay_payfee_chargefee_tips"), new Object[]{PriceFormatter.format(amountFinal, ""), PriceFormatter.format(pay_amount, ""),PriceFormatter.format(rCount, ""), PriceFormatter.format(chongzhi_amount, ""), rmb,PriceFormatter.format(rechargeCount, "")});
						}
						
						if(payType== 2){
							Map<String, String> properties = new HashMap<String, String>();
							properties.put("type", "3");
					        ReportTracker.report("22602", properties);
						}else{
							Map<String, String> properties = new HashMap<String, String>();
							properties.put("type", "3");
					        ReportTracker.report("22702", properties);
						}
						new CustomDialog.Builder(context)
							.setTitle("")
							.setMessage(msg)
							.setNeutralButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(payType== 2){
										ReportTracker.report("22603", null);
									}else{
										ReportTracker.report("22703", null);
									}
									dialog.dismiss();
									startPayment(payChannel, amountFinal, cardNoFinal, pwdFinal);
								}
							}).create();
						return;
					}
					
				}
				// Reached when the card amount is not above the order total; no payment starts.
				return;
			}
		}else if(MyApplication.getInstance().isSupportWallet && orderInfo.ifSplit ==1 &&Float.parseFloat(orderInfo.rechargeRate)>0){
			if(payType== 2){
				Map<String, String> properties = new HashMap<String, String>();
				properties.put("type", "1");
		        ReportTracker.report("22602", properties);
			}else{
				Map<String, String> properties = new HashMap<String, String>();
				properties.put("type", "1");
		        ReportTracker.report("22702", properties);
			}
			int chongzhi_amount = amountFinal ;
			DecimalFormat decimalFormat=new DecimalFormat("0.0"); //保留1位小数
			int rechargeCount = new BigDecimal(amountFinal).multiply(new BigDecimal(orderInfo.rechargeRate).divide(new BigDecimal(100))).intValue();
			String rmb = decimalFormat.format(new BigDecimal(chongzhi_amount-rechargeCount).divide(new BigDecimal(10))); //保留1位小数
			String msg =context.getString(ResourceHelper.getStringId(context, "aipay_chargefeee_tips"), new Object[]{PriceFormatter.format(amountFinal, ""), rmb,PriceFormatter.format(rechargeCount, "")});
			new CustomDialog.Builder(context)
				.setTitle("")
				.setMessage(msg)
				.setNeutralButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {	
						if(payType== 2){
							ReportTracker.report("22603", null);
						}else{
							ReportTracker.report("22703", null);
						}
						dialog.dismiss();
						startPayment(payChannel, amountFinal, cardNoFinal, pwdFinal);
					}
				}).create();
			return;
		}
		
		// Every other case pays at once with the validated card data.
		startPayment(payChannel, amountFinal, cardNoFinal, pwdFinal);
	}

	/** The amount this order pays, in fen: the cashier's priced trade. */
	protected int payAmount() {
		return ChannelPay.computeAmount(orderInfo,
				MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo());
	}

	protected void startPayment(String payChannel, int amountFinal, String cardNoFinal, String pwdFinal) {
		// When charging, the amount goes in the fourth-from-last slot; when paying it is 0 there.
		// In both cases the card number, password, channel and amount as a string follow the
		// listener. The listener handles the result code differently for charge and pay.
		PluginHandler.startPay((Activity)context, isCharge,payType,
				MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo(),
				orderInfo,
				isCharge?amountFinal:0,
				new PayResultListener() {
			@Override
			public void onPayResult(int responseCode,
					String responseJsonString, int channelType) {
				if(isCharge){
					// In charge mode, 1001 logs success and hides the keyboard. If the balance is
					// positive and the account is not active, a registration screen is opened, and
					// the page is popped only when it returns code 0 or 2.
					if(responseCode == 1001){
						if(payType== 2){
							ReportTracker.report("22608", null);
						}else{
							ReportTracker.report("22708", null);
						}
						Toast.makeText(CardPayView.this.context, "", Toast.LENGTH_SHORT).show();
						ViewUtils.hideSoftKeyboard(CardPayView.this.context);
						if(IpayAccountApi.getInstance().mBalance>0&&!IpayAccountApi.getInstance().mIsActive){
							PrefsHelper prefsHelper = new PrefsHelper(CardPayView.this.context);
							
							String is_must_lead_reg = prefsHelper.getString("is_must_lead_reg", "true");
							// The flag is true when the stored value equals "true" ignoring case,
							// and the default "true" applies when nothing is stored; the same flag
							// fills both boolean arguments of RegisterUI.
							boolean canCabel = is_must_lead_reg.equalsIgnoreCase("true")?true:false;						
							DebugLogger.log("cancabel:"+canCabel);
							IpayAccountApi.getInstance().RegisterUI(CardPayView.this.context, new IAccountCallback() {
								
								@Override
								public void onCallBack(int error_code, String error_msg) {
									if(error_code==0 || error_code==2){
										PayPageHost.getInstance().pop();
									}
								}
							}, canCabel, canCabel);									
						}else{
							PayPageHost.getInstance().pop();
						}
					}else if (responseCode == 1004) {
						ViewUtils.hideSoftKeyboard(CardPayView.this.context);
						PayPageHost.getInstance().pop();
					} else {
						Map<String, String> properties = new HashMap<String, String>();
						if(payType== 2){
							properties.put("error_MobileCardPayFail", 10032+"");
							ReportTracker.report("22609", properties);
						}else{
							properties.put("error_GameCardPayFail", 10032+"");
							ReportTracker.report("22709", properties);
						}
						Toast.makeText(CardPayView.this.context, "", Toast.LENGTH_SHORT).show();
					}
				}else{

					// In pay mode, 1001 stores payType under last_pety_type_key and then hands
					// over to the host's startRegister. 1004 asks the host to retry, and 1003 and
					// 10032 clear the whole page stack. Any other code is reported with its value
					// and passed to onPayFail.
					if(responseCode == 1001){
						if(payType== 2){
							ReportTracker.report("22608", null);
						}else{
							ReportTracker.report("22708", null);
						}
						// save last pay type
						prefs.putInt("last_pety_type_key", payType);
						PayPageHost.getInstance().mCallback.startRegister();
					} else if(responseCode == 1004) {
						PayPageHost.getInstance().mCallback.retryPay();
					} else if(responseCode == 1003){
						PayPageHost.getInstance().popAll();
					} else if(responseCode ==10032){
						Map<String, String> properties = new HashMap<String, String>();
						if(payType== 2){
							properties.put("error_MobileCardPayFail", 10032+"");
							ReportTracker.report("22609", properties);
						}else{
							properties.put("error_GameCardPayFail", 10032+"");
							ReportTracker.report("22709", properties);
						}
						PayPageHost.getInstance().popAll();
					}else {
						Map<String, String> properties = new HashMap<String, String>();
						if(payType== 2){
							properties.put("error_MobileCardPayFail", responseCode+"");
							ReportTracker.report("22609", properties);
						}else{
							properties.put("error_GameCardPayFail", responseCode+"");
							ReportTracker.report("22709", properties);
						}
						PayPageHost.getInstance().mCallback.onPayFail();
					}
				}

			}
		}, cardNoFinal, pwdFinal,payChannel,amountFinal+"");
	}

	/**
	 * Lists the face values in units rather than fen. BigDecimal keeps the scale the quotient
	 * needs, so "1000" shows as 10 and "50" as 0.5. The preselected row is selectedFaceValueIndex.
	 */
	private void showFaceValueDialog() {
		String[] faceValueString = new String[faceValues.size()];
		for (int i = 0; i < faceValues.size(); i++) {
			faceValueString[i] = new BigDecimal(faceValues.get(i)).divide(
					new BigDecimal(100)).toString();
		}
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		b.setSingleChoiceItems(faceValueString, selectedFaceValueIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = faceValues.get(which);
						Map<String, String> properties = new HashMap<String, String>();
				        properties.put("", value);
				        ReportTracker.report("22605", properties);
						// Updates the label and then stores the index that submitPayment reads to
						// pick the amount.
						showBalance(value);
						selectedFaceValueIndex = which;
						dialog.dismiss();
					}
				});
		b.show();
	}

	/**
	 * Turns a fen string into whole units for the label, truncating: "550" becomes 5.5, and
	 * intValue() gives 5. The string must be numeric, or BigDecimal throws NumberFormatException.
	 */
	private void showBalance(String balance) {
		BigDecimal b = new BigDecimal(balance);
		b = b.divide(new BigDecimal(100));
		faceValueText.setText(
				String.format(ResourceHelper.getString(context,"aipay_balance_yuan"),
				b.intValue())
		);
	}

	private void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public final void onExit() {
		// This report splits on payType 8, where the rest of the class splits on 2, so any type
		// other than 8 takes the second code.
		if(payType== 8){
			ReportTracker.report("22712", null);
		}else{
			ReportTracker.report("22612", null);
		}

	}
}
