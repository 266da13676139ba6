/*
 * Text watcher that hides the activity's error tip after every edit of the field it watches, so an
 * earlier message does not stay up while the user corrects the input. The other two callbacks are
 * empty.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

 final class HideErrorWatcher implements TextWatcher {
	final BaseUnbindCardActivity activity;
	HideErrorWatcher(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		activity.errorTip.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

}
