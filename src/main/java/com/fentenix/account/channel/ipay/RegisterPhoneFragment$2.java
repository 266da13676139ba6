package com.fentenix.account.channel.ipay;

import android.view.View;

import com.fentenix.account.channel.ipay.b.a;
import com.fentenix.oneclickpay.StatisticsReporter;

final class RegisterPhoneFragment$2 implements View.OnClickListener {
	final RegisterPhoneFragment this$0;

	RegisterPhoneFragment$2(RegisterPhoneFragment fragment) {
		this$0 = fragment;
	}

	/**
	 * Requires the trimmed number to pass isValidPhone before anything is logged, shown or
	 * requested.
	 */
	public final void onClick(View view) {
		String phone = this.this$0.phoneInput.getText().toString().trim();

		RegisterPhoneFragment fragment = this.this$0;
		if (RegisterPhoneFragment.isValidPhone(phone)) {
			StatisticsReporter.reportEvent("register_get_code", null);
			this.this$0.showLoading(this.this$0.activity, "验证码获取中...");

			// Focus moves to the code field so the user can type the code once it arrives.
			this.this$0.codeInput.setFocusableInTouchMode(true);
			this.this$0.codeInput.setFocusable(true);
			this.this$0.codeInput.requestFocusFromTouch();

			a.a().c_3 = phone;
			a.a().a(this.this$0.activity, new a.b() {
				// Every result dismisses the loading dialog, but codes other than 0, -99 and -2
				// show nothing else.
				public final void a(int code, String result) {
					RegisterPhoneFragment$2.this.this$0.dismissLoading();
					if (code == 0) {
						// On code 0 the result must be a decimal integer, or parseInt throws.
						RegisterPhoneFragment$2.this.this$0.requestId = Integer.parseInt(result);

						RegisterPhoneFragment$2.this.this$0.onCodeRequested();
					} else if (code == -99) {
						RegisterPhoneFragment.showToast(RegisterPhoneFragment$2.this.this$0, result);
					} else if (code == -2) {
						RegisterPhoneFragment.showToast(RegisterPhoneFragment$2.this.this$0, result);
					}
				}
			});
			return;
		}
		RegisterPhoneFragment.showToast(this.this$0, "请输入正确的手机号码");
	}
}
