package com.fentenix.oneclickpay;

import android.text.TextUtils;

import com.fentenix.fastpay.ui.DateSelectedCallback;

 final class ExpiryInputListener implements DateSelectedCallback {
	final ShowDialogClickListener listener;
	ExpiryInputListener(ShowDialogClickListener showDialogClickListener) {
		this.listener = showDialogClickListener;
	}
	
	public void onDateSelected(String year, String month) {
		if (year != null && 4 == year.length()) {
			((BaseUnbindCardActivity)listener.activity).expiryYear = year;

			if (month != null && 2 == month.length()) {
				((BaseUnbindCardActivity)listener.activity).expiryMonth = month;
			}

			if (!TextUtils.isEmpty(((BaseUnbindCardActivity)listener.activity).expiryYear.substring(2))
					&& !TextUtils.isEmpty(((BaseUnbindCardActivity)listener.activity).expiryMonth)) {
				listener.activity.expiryDateText.setText(((BaseUnbindCardActivity)listener.activity).expiryMonth
						+ "/"+ ((BaseUnbindCardActivity)listener.activity).expiryYear.substring(2));
				listener.activity.validateInput();
			}

		}
	}

}
