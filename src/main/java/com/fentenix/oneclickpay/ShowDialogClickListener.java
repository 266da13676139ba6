/*
 * Opens a ResponsiveDialog with the activity's title and message, choosing its layout by the
 * screen's shape, and attaches an ExpiryInputListener built from this object.
 */
package com.fentenix.oneclickpay;

import android.util.DisplayMetrics;
import android.view.View;

import com.fentenix.fastpay.ui.ResponsiveDialog;

final class ShowDialogClickListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;

	ShowDialogClickListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(
				metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// the dialog uses its landscape layout unless the screen is taller than wide
		boolean landscape;
		// A square screen counts as landscape; for example, 1080 by 1080 gives true.
		if (height > width)
			landscape = false;
		else
			landscape = true;
		ResponsiveDialog dialog = new ResponsiveDialog(activity,
				landscape);
		dialog.setListener(new ExpiryInputListener(this));
		dialog.show(
				this.activity.dialogTitle,
				this.activity.dialogMessage);
	}
}
