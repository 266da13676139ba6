/*
 * After every edit, sets the card-number screen's next and clear buttons from the typed number.
 */
package com.fentenix.oneclickpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class CardNoWatcher implements TextWatcher {
	final InputCardActivity activity;

	CardNoWatcher(InputCardActivity inputCardActivity) {
		this.activity = inputCardActivity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Spaces are removed first so they don't count toward the length; for example, "6222 0212
		// 3456 789" becomes 15 digits, which enables next.
		String strCardNo = s.toString().replace(" ", "").trim();
		if (!TextUtils.isEmpty(strCardNo) && strCardNo.length() >= 15) {
			this.activity.nextButton.setEnabled(true);
		} else {
			this.activity.nextButton.setEnabled(false);
		}

		// The clear button shows for any non-empty text, even text too short to enable next.
		if (TextUtils.isEmpty(strCardNo)) {
			activity.clearButton.setVisibility(View.GONE);
		} else {
			activity.clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {

	}

}
