package com.fentenix.fastpay.ui;

import android.view.View;

import com.fentenix.fastpay.b.a;

final class InputBankCarMoreInfoActivity$26 implements View.OnClickListener {
	final a val$info;
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$26(InputBankCarMoreInfoActivity activity,
	                                a info) {
		this$0 = activity;
		val$info = info;
	}

	public final void onClick(View view) {
		// With text present the icon clears the field; otherwise it shows the security-code help
		// dialog.
		if (this.this$0.cvvInput.getImageState() == 1) {
			this.this$0.cvvInput.getEditTextInput().setText("");
			return;
		}
		InputBankCarMoreInfoActivity.showHelpDialog(this.this$0, this.val$info.e(),
				"安全码是打印在信用卡背面签名区的一组数字，一般是后3位或4位数字。", "ipay_bg_fastpay_cvv2");
	}
}
