/*
 * Receives the date picked in the expiry picker and stores it on the activity owned by the
 * ShowDialogClickListener.
 */
package com.fentenix.oneclickpay;

import android.text.TextUtils;

import com.fentenix.fastpay.ui.DateSelectedCallback;

 final class ExpiryInputListener implements DateSelectedCallback {
	final ShowDialogClickListener listener;
	ExpiryInputListener(ShowDialogClickListener showDialogClickListener) {
		this.listener = showDialogClickListener;
	}
	
	public void onDateSelected(String year, String month) {
		// A year is accepted only with four characters and a month only with two; a rejected month
		// keeps the previous one. With year YYYY and month MM, the field shows MM/YY and the input
		// is revalidated.
		if (year != null && 4 == year.length()) {
			listener.activity.expiryYear = year;

			if (month != null && 2 == month.length()) {
				listener.activity.expiryMonth = month;
			}

			if (!TextUtils.isEmpty(listener.activity.expiryYear.substring(2))
					&& !TextUtils.isEmpty(listener.activity.expiryMonth)) {
				listener.activity.expiryInput.setText(listener.activity.expiryMonth
						+ "/"+ listener.activity.expiryYear.substring(2));
				listener.activity.validateInput();
			}

		}
	}

}
