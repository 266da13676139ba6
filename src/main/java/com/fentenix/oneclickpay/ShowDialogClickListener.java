package com.fentenix.oneclickpay;

import android.util.DisplayMetrics;
import android.view.View;

import com.fentenix.fastpay.ui.ResponsiveDialog;

final class ShowDialogClickListener implements View.OnClickListener {
	final BaseUnbindCardActivity activity;

	ShowDialogClickListener(BaseUnbindCardActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View paramView) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(
				localDisplayMetrics);
		int i = localDisplayMetrics.widthPixels;
		int j = localDisplayMetrics.heightPixels;
		// the dialog uses its landscape layout unless the screen is taller than wide
		boolean landscape;
		if (j > i)
			landscape = false;
		else
			landscape = true;
		ResponsiveDialog localResponsiveDialog = new ResponsiveDialog(activity,
				landscape);
		localResponsiveDialog.setListener(new ExpiryInputListener(this));
		localResponsiveDialog.show(
				((BaseUnbindCardActivity) this.activity).dialogTitle,
				((BaseUnbindCardActivity) this.activity).dialogMessage);
	}
}
