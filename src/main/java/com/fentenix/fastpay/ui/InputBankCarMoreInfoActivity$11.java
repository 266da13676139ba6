package com.fentenix.fastpay.ui;

import android.view.View;

import com.fentenix.fastpay.b.a;

final class InputBankCarMoreInfoActivity$11 implements View.OnClickListener {
	final a val$info;
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$11(InputBankCarMoreInfoActivity activity,
	                                a info) {
		this$0 = activity;
		val$info = info;
	}

	public final void onClick(View view) {
		// With text present (state 1) the icon clears the field; otherwise it opens the
		// reserved-phone help dialog.
		if (this.this$0.phoneInput.getImageState() == 1) {
			this.this$0.phoneInput.getEditTextInput().setText("");
			return;
		}
		InputBankCarMoreInfoActivity.showHelpDialog(this.this$0, this.val$info.e(),
				"银行预留手机号是您在办理该银行卡时所填写的手机号。没有预留、手机号码忘记或者已停用，可联系银行客服更新处理。",
				"ipay_bg_fastpay_phone");
	}
}
