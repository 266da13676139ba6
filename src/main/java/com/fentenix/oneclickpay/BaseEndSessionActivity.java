/*
 * Base screen of the card payment flow. Back never closes it directly; it asks for confirmation
 * first. endSession() hands the session end to EndSessionCommand with a callback built on this
 * activity. Every loading dialog it creates has the same message and can't be cancelled.
 */
package com.fentenix.oneclickpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.task.command.EndSessionCommand;

/**
 * 一键支付界面基类: back asks whether to cancel the payment; cancelling ends the server session
 * and reports paycancel(). Each screen's loading dialogs (showDialog ids) are plain progress
 * dialogs.
 */
public abstract class BaseEndSessionActivity extends Activity {

	void endSession() {
		EndSessionCommand.endSession(getApplicationContext(), "http://pay.example:9988/one_click_pay",
				new EndSessionCallback(this));
	}

	void notifySessionEnded() {
		Logger.info("BaseEndSessionActivity", "session ended by the user");
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so back alone never finishes the screen; the
		// negative button only closes the prompt.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要取消支付吗?")
				.setPositiveButton("确定", new PaymentCancelListener(this)).setNegativeButton("取消", null).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored: every id gets its own new dialog of the same kind.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在处理，请稍候...");
		dialog.setCancelable(false);
		return dialog;
	}
}
