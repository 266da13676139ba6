/*
 * Click listener that resets the card-number screen: it empties the input, disables the next
 * button and hides the clear button, so an empty number cannot be sent.
 */
package com.fentenix.oneclickpay;

import android.view.View;

final class ClearInputListener implements View.OnClickListener {
	final InputCardActivity activity;
	ClearInputListener(InputCardActivity inputCardActivity) {
		this.activity = inputCardActivity;
	}

	@Override
	public void onClick(View v) {
		activity.cardNoInput.setText("");
		activity.nextButton.setEnabled(false);
		activity.clearButton.setVisibility(View.GONE);
	}

}
