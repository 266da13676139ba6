/*
 * On click, empties the form's id-number field; setText also passes the change to any watchers on
 * that field.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class ClearIdNoListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;
	ClearIdNoListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}
	
	@Override
	public void onClick(View arg0) {
		activity.idNoInput.setText("");
	}

}
