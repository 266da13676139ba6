package com.fentenix.fastpay.ui;

import android.view.MotionEvent;
import android.view.View;

final class InputBankCarMoreInfoActivity$14 implements View.OnTouchListener {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$14(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		// Action 1 is ACTION_UP. Returning true consumes every touch, so the field's default touch
		// handling never runs.
		if (event.getAction() == 1) {
			InputBankCarMoreInfoActivity activity = this.this$0;
			this.this$0.ownerInput.getEditTextInput();
			InputBankCarMoreInfoActivity.hideKeyboard(activity);
		}
		return true;
	}
}
