/*
 * Shows a full-screen popup keypad for typing a password into a masked field without the system
 * soft keyboard. The constructor stores the activity and hint and sets the length cap. show builds
 * every view in code, finds the field and keys again by id, gives each key its own listener object
 * built with this instance, shuffles the digit labels and opens the popup. setAnchorView only
 * matters if it is called before show, because show reads anchorView when it places the popup.
 */
package com.fentenix.fastpay.keypad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.fastpay.util.DensityUtil;
import com.fentenix.pay.mobile.iapppaysecservice.R;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * 支付安全键盘(无Xml配置)
 */
public final class SecureKeyboard {

	private Activity activity;
	/**
	 * inputField, editable, the digit buttons and popupWindow are package-private, so same-package
	 * classes such as the key listeners, which receive this instance, can read them; all stay null
	 * until show runs.
	 */
	EditText inputField;
	Editable editable;
        private String initialText = new String();
	private String hint = new String();
	/**
	 * The default of 50 is replaced by 3 in the constructor, and show applies whatever value is
	 * held here as a LengthFilter.
	 */
	private int maxLength = 50;
	KeyboardCallback callback;
	Button button0, button1, button2, button3, button4, button5, button6, button7,
			button8, button9;
	private Button deleteButton, clearButton, confirmButton;
	PopupWindow popupWindow;

	/**
	 * Optional; when it is null, show places the popup on the first child of the activity's
	 * content view instead.
	 */
	private View anchorView;
	private View rootView;
	String placeholder;

	public final void setAnchorView(View v) {
		this.anchorView = v;
	}

	/**
	 * hint must be non-null because show calls hint.length(); an empty hint keeps the field's
	 * built-in hint.
	 */
	public SecureKeyboard(Activity activity,String hint) {
		this.activity = activity;
                this.hint = hint;
		// Overrides the field initializer, so the filter in show admits at most three typed
		// characters and cuts anything past that.
		this.maxLength = 3;
	}

	public final void setCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	/**
	 * 显示键盘(安全键盘初始化方法)
	 */
	public final void show(String initialText){
            // initialText must be non-null because its length() is read below, and an empty string
            // leaves the field blank. Each call rebuilds every view and creates a new PopupWindow.
            this.initialText = initialText;
		Activity currentActivity = activity;
		// 隐藏系统键盘
		InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The system keyboard is dismissed through the focused view's window token; with nothing
		// focused there is no token and the step is skipped.
		View view = currentActivity.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// 生成键盘基础布局(position bottom)
		LinearLayout contentView = new LinearLayout(currentActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the keypad panel to the bottom of the full-screen container it is later added to,
		// inset 24 px on the sides and at the bottom.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(24, 0, 24, 24);
		ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setPadding(10, 10, 10, 10);
		contentView.setLayoutParams(params);
		contentView.setOrientation(LinearLayout.VERTICAL);

		//封装应用背景
		int[] colors = new int[] { Color.parseColor("#91979c"),
				Color.parseColor("#697076"), Color.parseColor("#2d343c") };
		float cornerRadius = DensityUtil.dpToPx(6,currentActivity);
		GradientDrawable backgroundDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
		backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable.setStroke(DensityUtil.dpToPx(1,currentActivity),Color.parseColor("#212a37"));
		backgroundDrawable.setCornerRadius(cornerRadius);
		contentView.setBackgroundDrawable(backgroundDrawable);

		//封装应用标题栏
		TextView keyboardAppTitle = new TextView(currentActivity);
		keyboardAppTitle.setText("一键支付安全键盘");
		keyboardAppTitle.setTextSize(20);
		keyboardAppTitle.setTextColor(Color.parseColor("#d4dce3"));
		keyboardAppTitle.setPadding(5, 5, 3, 3);
		LinearLayout.LayoutParams titleLinearParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentView.addView(keyboardAppTitle,titleLinearParams);

		//封装输入文本框
		EditText keyboardInputText = new EditText(currentActivity);
		keyboardInputText.setHint("请输入密码");
                // The id lets the field be found again with findViewById once the container is
                // assembled; the keys below get ids the same way, each a distinct resource value.
                keyboardInputText.setId(R.string.card_end_dim);
		keyboardInputText.setSingleLine(true);
		keyboardInputText.setTextSize(16);
		// The password variation masks the characters shown in the field.
		keyboardInputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams textLinearParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentView.addView(keyboardInputText,textLinearParams);
		

		//封装按钮区域-key0~key1-确认
		LinearLayout row1 = new LinearLayout(currentActivity);
		LinearLayout row2 = new LinearLayout(currentActivity);
		LinearLayout row3 = new LinearLayout(currentActivity);
		LinearLayout row4 = new LinearLayout(currentActivity);
		row1.setLayoutParams(linearParams);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row2.setLayoutParams(linearParams);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row3.setLayoutParams(linearParams);
		row3.setOrientation(LinearLayout.HORIZONTAL);
		row4.setLayoutParams(linearParams);
		row4.setOrientation(LinearLayout.HORIZONTAL);
		Button key0 = new Button(currentActivity);key0.setId(R.string.card_info);
		// This label is provisional: after the listeners are wired, the text of every digit key is
		// overwritten from shuffledDigits.
		key0.setText("0");
		key0.setTextSize(20);
		key0.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
		// One params object is shared by every digit key; with width 0 and weight 1, each key
		// takes an equal share of its row's width.
		LinearLayout.LayoutParams blButtonParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		blButtonParams.weight = 1;
		blButtonParams.setMargins(3, 3, 3, 3);
		row1.addView(key0,blButtonParams);
		Button key1 = new Button(currentActivity);key1.setId(R.string.img);
		key1.setText("1");
		key1.setTextSize(20);
		key1.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
		row1.addView(key1,blButtonParams);
			
		//封装按钮区域 - key2~key9	
		Button key2 = new Button(currentActivity);key2.setId(R.string.app_title);
		key2.setText("2");
		key2.setTextSize(20);
		key2.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
		row1.addView(key2,blButtonParams);
		Button key3 = new Button(currentActivity);key3.setId(R.string.Ensure);
		key3.setText("3");
		key3.setTextSize(20);
		key3.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
		row1.addView(key3,blButtonParams);
		Button key4 = new Button(currentActivity);key4.setId(R.string.exit_success);
		key4.setText("4");
		key4.setTextSize(20);
		key4.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
		
		Button key5 = new Button(currentActivity);key5.setId(R.string.bank_or_mobile_no_null);
		key5.setText("5");
		key5.setTextSize(20);
		key5.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
			
		Button key6 = new Button(currentActivity);key6.setId(R.string.bank_card_psw);
		key6.setText("6");
		key6.setTextSize(20);
		key6.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
			
		Button key7= new Button(currentActivity);key7.setId(R.string.bank_name);
		key7.setText("7");
		key7.setTextSize(20);
		key7.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
			
		row2.addView(key4, blButtonParams);
		row2.addView(key5, blButtonParams);
		row2.addView(key6, blButtonParams);
		row2.addView(key7, blButtonParams);

		Button key8 = new Button(currentActivity);key8.setId(R.string.card_no);
		key8.setText("8");
		key8.setTextSize(20);
		key8.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
			
		Button key9 = new Button(currentActivity);key9.setId(R.string.card_type);
		key9.setText("9");
		key9.setTextSize(20);
		key9.setBackgroundDrawable(KeyboardDrawables.createDigitButtonBackground(currentActivity));
			
		Button key10 = new Button(currentActivity);key10.setId(R.string.pay_amount_tip);
		key10.setText("删除");
		key10.setTextSize(20);
		key10.setBackgroundDrawable(KeyboardDrawables.createFunctionButtonBackground(currentActivity));
			
		row3.addView(key8, blButtonParams);
		row3.addView(key9, blButtonParams);
			
		LinearLayout.LayoutParams brButtonParams;
		brButtonParams = new LinearLayout.LayoutParams(0,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Weight 2 makes a function key as wide as two digit keys. Row 3 holds two weight-1 digits
		// plus delete at weight 2, a total of 4, so delete gets half the row; in row 4, clear and
		// confirm each get half.
		brButtonParams.weight = 2;
		brButtonParams.setMargins(3, 3, 3, 3);
		
		row3.addView(key10, brButtonParams);
			
		Button key11 = new Button(currentActivity);key11.setId(R.string.pay_amount);
		key11.setText("清空");
		key11.setTextSize(20);
		key11.setBackgroundDrawable(KeyboardDrawables.createFunctionButtonBackground(currentActivity));
			
		Button key12 = new Button(currentActivity);key12.setId(R.string.input_card_no);
		key12.setText("确定");
		key12.setTextSize(20);
		key12.setBackgroundDrawable(KeyboardDrawables.createFunctionButtonBackground(currentActivity));
			
			
		row4.addView(key11, brButtonParams);
		row4.addView(key12, brButtonParams);

		ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.addView(row1,rowParams);
		contentView.addView(row2,rowParams);
		contentView.addView(row3,rowParams);
		contentView.addView(row4,rowParams);
		
		//封装外层容器
		
		RelativeLayout containerLayout = new RelativeLayout(currentActivity);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		containerLayout.setBackgroundDrawable(KeyboardDrawables.createDimDrawable());
		// The container fills the popup, and contentView keeps the bottom-aligned RelativeLayout
		// params set earlier.
		containerLayout.addView(contentView);
		
		rootView = containerLayout;
		// Lookups start at rootView, so they only find views built during this call.
		inputField = (EditText) rootView.findViewById(R.string.card_end_dim);
		// An unfocusable field never takes input focus, so tapping it does not bring up the system
		// keyboard.
		inputField.setFocusable(false);
                // The caret is moved to the end of any preset text.
                if(this.initialText.length() > 0){
                    inputField.setText(this.initialText);
                    inputField.setSelection(this.initialText.length());
                }
		// The filter is installed after setText, so initialText is not trimmed: a preset of
		// "12345" keeps all five characters, and only later edits are held to maxLength.
		InputFilter[] inputFilters = { new InputFilter.LengthFilter(maxLength) };
		inputField.setFilters(inputFilters);
		try {
			// The method is looked up and invoked by reflection, and any exception is swallowed.
			// Where it cannot be found or called, the keypad still opens, and only the unfocusable
			// setting above keeps the system keyboard away.
			Method mSetShowSoftInputOnFocus = inputField.getClass().getMethod("setShowSoftInputOnFocus", new Class[] { Boolean.TYPE });
			mSetShowSoftInputOnFocus.setAccessible(true);
			mSetShowSoftInputOnFocus.invoke(inputField, new Object[] { Boolean.valueOf(false) });
		} catch (Exception ignored) {
		}
		// editable is the field's live text buffer, so changes made through it show up in
		// inputField directly.
		editable = inputField.getEditableText();
		if (hint.length() != 0)
			inputField.setHint(hint);

		// Each key is fetched back by the id it was given while building; an id with no matching
		// view would leave null here and fail at setOnClickListener below.
		button0 = (Button) rootView.findViewById(R.string.card_info);
				
		button1 = (Button) rootView.findViewById(R.string.img);

		
		button2 = (Button) rootView.findViewById(R.string.app_title);
		
		
		button3 = (Button) rootView.findViewById(R.string.Ensure);
		
		
		button4 = (Button) rootView.findViewById(R.string.exit_success);
		
		
		button5 = (Button) rootView.findViewById(R.string.bank_or_mobile_no_null);

		
		button6 = (Button) rootView.findViewById(R.string.bank_card_psw);
	
		button7 = (Button) rootView.findViewById(R.string.bank_name);

		
		button8 = (Button) rootView.findViewById(R.string.card_no);
			
		button9 = (Button) rootView.findViewById(R.string.card_type);
		
		
		deleteButton = (Button) rootView.findViewById(R.string.pay_amount_tip);
	
		clearButton = (Button) rootView.findViewById(R.string.pay_amount);
	
		confirmButton = (Button) rootView.findViewById(R.string.input_card_no);
	

		// Each key gets its own listener object, constructed with this instance.
		button0.setOnClickListener(new ZeroKeyListener(this));
		button1.setOnClickListener(new OneKeyListener(this));
		button2.setOnClickListener(new TwoKeyListener(this));
		button3.setOnClickListener(new ThreeKeyListener(this));
		button4.setOnClickListener(new FourKeyListener(this));
		button5.setOnClickListener(new FiveKeyListener(this));
		button6.setOnClickListener(new SixKeyListener(this));
		button7.setOnClickListener(new SevenKeyListener(this));
		button8.setOnClickListener(new EightKeyListener(this));
		button9.setOnClickListener(new NineKeyListener(this));

	
		deleteButton.setOnClickListener(new DeleteKeyListener(this));

		clearButton.setOnClickListener(new ClearKeyListener(this));

		
		confirmButton.setOnClickListener(new ConfirmKeyListener(this));
		
		// Button n shows shuffledDigits[n], so the digit layout changes on every show; for
		// example, 7 may land in the top-left slot.
		final int[] shuffledDigits = shuffledDigits();
		button0.setText(shuffledDigits[0] + "");
		button1.setText(shuffledDigits[1] + "");
		button2.setText(shuffledDigits[2] + "");
		button3.setText(shuffledDigits[3] + "");
		button4.setText(shuffledDigits[4] + "");
		button5.setText(shuffledDigits[5] + "");
		button6.setText(shuffledDigits[6] + "");
		button7.setText(shuffledDigits[7] + "");
		button8.setText(shuffledDigits[8] + "");
		button9.setText(shuffledDigits[9] + "");

		Display display = activity.getWindowManager().getDefaultDisplay();
		// The popup spans the whole display and is focusable, and its dim background covers the
		// screen around the keypad panel.
		popupWindow = new PopupWindow(rootView, display.getWidth(), display.getHeight() , true);
		popupWindow.setBackgroundDrawable(KeyboardDrawables.createDimDrawable());
		
		// With an anchor, the popup is placed at the bottom-left with a 120 px offset on each
		// axis; without one, it sits at the bottom-left with no offset.
		if (anchorView != null){
			popupWindow.showAtLocation(anchorView,Gravity.BOTTOM|Gravity.LEFT,120,120);
		}
		else{
			// Requires the content view to have at least one child, because that child is the view
			// the popup is shown against.
			popupWindow.showAtLocation(((ViewGroup)(activity.findViewById(android.R.id.content))).getChildAt(0),Gravity.BOTTOM|Gravity.LEFT,0,0);
		}
		popupWindow.update();
	}

	/**
	 * Returns 0 to 9 in random order, each exactly once, by drawing numbers and retrying on
	 * repeats.
	 */
	private static int[] shuffledDigits() {
		int[] digits = new int[10];
		Random random = new Random();
		// the array starts out as zeros, so zero can only be placed the first time it is drawn
		int zeroAvailable = 1;
		// Each slot draws from 0 to 9 until it finds an unused number. The first zero drawn ends
		// the loop without a write, because the slot already holds 0. For example, slot 0 draws 7
		// and stores it; slot 1 draws 0, keeps the default 0 and clears zeroAvailable; slot 2
		// draws 7 and retries, draws 0 and retries, then draws 4.
		for (int j = 0;j < 10 ; j++){
			int i = 1;
			while(i != 0){
				int r = random.nextInt(10);
				if (r== 0 && zeroAvailable== 1) {
					zeroAvailable = 0;
					i = 0;
				}
				int k = 1;
				// Unfilled slots still hold 0, so this scan rejects every zero and any nonzero
				// value that is already stored, but never a new nonzero value.
				for (int m : digits){
					if (r == m){
						k = 0;
						break;
					}
				}
				if (k != 0){
					digits[j] = r;
					i = 0;
				}
			}
		}
		return digits;
	}
}
