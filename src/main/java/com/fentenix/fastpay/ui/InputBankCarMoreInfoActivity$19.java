package com.fentenix.fastpay.ui;

import android.view.View;

import com.fentenix.c.c;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.oneclickpay.StatisticsReporter;

final class InputBankCarMoreInfoActivity$19 implements View.OnClickListener {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$19(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void onClick(View view) {
		// The event is recorded before either exit path.
		StatisticsReporter.reportEvent("010104", null);

		DebugLogger.log("数据收集 + 010104 ");
		// One-key pay ends its own flow and calls c.a_4.c() instead of a plain finish.
		if (this.this$0.oneKeyPay) {
			this.this$0.finishOneKeyPay();
			c.a_4.c();
			return;
		}
		this.this$0.finish();
	}
}
