/*
 * A progress dialog that cannot be cancelled and draws its own layout with one message. If no
 * message is set, it falls back to a string resource. setMessage and setMessageText only store the
 * text, and show applies it, so the text must be set before show.
 */
package com.fentenix.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentenix.fastpay.resource.ResourceHelper;

/**
 * 
 * 系统后台运行,弹出此对话框“正在支付中”
 * 
 */
public final class LoadingDialog extends ProgressDialog {
	
	String message;

	public LoadingDialog(Context context) {
		super(context, ResourceHelper.getStyleId(context, "ebpay_prompt_dialog"));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	public void setMessageText(String message) {
		this.message = message;
	}
	
	@Override
	public void setMessage(CharSequence message) {
		// Only stores the text and does not update a dialog already showing; a null argument
		// throws here.
		this.message = message.toString();
	}

	@Override
	public void dismiss() {
		// Any exception from dismissing is printed and swallowed.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after super.show, so the custom layout replaces the default progress layout each
		// time show is called.
		setContentView(ResourceHelper.getLayoutId(getContext(), "aipay_loading_dialog"));

		TextView dialogMsg = (TextView) findViewById(ResourceHelper.getId(getContext(), "dialog_msg"));
		dialogMsg.setText(TextUtils.isEmpty(message) ? ResourceHelper.getString(getContext(), "ebpay_paying") : this.message);
	}

}
