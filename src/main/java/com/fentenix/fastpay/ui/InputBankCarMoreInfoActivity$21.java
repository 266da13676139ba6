package com.fentenix.fastpay.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.fastpay.resource.ResourceHelper;

final class InputBankCarMoreInfoActivity$21 extends ClickableSpan {
	final InputBankCarMoreInfoActivity this$0;

	InputBankCarMoreInfoActivity$21(InputBankCarMoreInfoActivity activity) {
		this$0 = activity;
	}

	public final void updateDrawState(TextPaint paint) {
		super.updateDrawState(paint);
		// Uses the configured color without an underline, so it stands apart from default link
		// styling.
		paint.setColor(this.this$0.context.getResources().getColor(
				ResourceHelper.getColorId(this.this$0.context, "ipay_color_value_7")));
		paint.setUnderlineText(false);
	}

	public final void onClick(View view) {
		Intent intent = new Intent();
		// The agreement URL goes under "key" and the title extra is 0.
		intent.putExtra("key", PayConfigHelper.getInstance().getAgreeUrl());
		intent.putExtra("title", 0);
		intent.setClass(this.this$0, CommonWebActivity.class);
		// Started through the activity's context field, while the intent's class uses the activity
		// itself.
		this.this$0.context.startActivity(intent);
	}
}
