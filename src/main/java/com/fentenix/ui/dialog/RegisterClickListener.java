/*
 * Opens a dialog with the registration agreement that LoginView loads, and one neutral button that
 * closes it. create already shows the dialog, so no show call follows.
 */
package com.fentenix.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

final class RegisterClickListener implements android.view.View.OnClickListener {
	final LoginView loginView;

	RegisterClickListener(LoginView loginView) {
		this.loginView = loginView;
	}

	@Override
	public void onClick(View v) {
		ReportTracker.report("24112",null);
		// Uses LoginView's package-private context and loadAgreement, which is why this class sits
		// in the same package.
		final CustomDialog.Builder builder = new CustomDialog.Builder(loginView.context);
		builder.setTitle("悦付用户注册协议")
		.setMessage(loginView.loadAgreement())
		.setNeutralButton("确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	}
}
