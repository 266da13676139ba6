package com.fentenix.oneclickpay;

import android.view.View;

final class ClearCardNoListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;
	ClearCardNoListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.idNoInput.setText("");
	}

}
