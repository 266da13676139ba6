/*
 * Builds the card-number screen. InputCardHandler gets results through OneClickRequestSender,
 * which carries the order from the "GetOrderMessageResponse" extra. CardNoWatcher controls the
 * next and clear buttons, and each button gets its click listener.
 */
package com.fentenix.oneclickpay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.util.CardNumberFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.R;

/**
 * 输入银行卡号: looks the card up and opens the card form of its pay channel (InputCardHandler).
 */
public class InputCardActivity extends BaseEndSessionActivity {

	EditText cardNoInput;
	View nextButton;
	View clearButton;
	InputCardHandler handler;
	OneClickRequestSender requestSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocp_input_card);
		handler = new InputCardHandler(this);
		requestSender = new OneClickRequestSender(this, handler);
		requestSender.payOrder = (GetOrderMessageResponse) getIntent().getSerializableExtra("GetOrderMessageResponse");
		cardNoInput = (EditText) findViewById(R.id.ocp_card_no);
		nextButton = findViewById(R.id.ocp_next);
		clearButton = findViewById(R.id.ocp_clear);
		// The watcher is attached before the prefilled text is set at the end, so it sets both
		// buttons for that text.
		cardNoInput.addTextChangedListener(new CardNoWatcher(this));
		new CardNumberFormatter(cardNoInput);
		nextButton.setOnClickListener(new NextStepClickListener(this));
		clearButton.setOnClickListener(new ClearInputListener(this));
		// With no CardNo extra the field is set to empty text, so next stays disabled and clear
		// stays hidden.
		cardNoInput.setText(getIntent().getStringExtra("CardNo"));
	}
}
