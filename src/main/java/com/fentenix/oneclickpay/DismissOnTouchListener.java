/*
 * Touch listener that calls handleTouchUp when a touch is released and returns true for every
 * event, so the view's own touch handling never runs.
 */
package com.fentenix.oneclickpay;

import android.view.MotionEvent;
import android.view.View;

final class DismissOnTouchListener implements View.OnTouchListener {
	final BaseUnbindCardActivity activity;
	DismissOnTouchListener(BaseUnbindCardActivity baseUnbindCardActivity) {
		this.activity = baseUnbindCardActivity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			BaseUnbindCardActivity.handleTouchUp(activity);
		}
		return true;
	}
}
