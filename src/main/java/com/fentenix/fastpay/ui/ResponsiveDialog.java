/*
 * A dialog for picking a card's expiry: a message line above a year picker and a month picker,
 * side by side when landscape is passed and stacked otherwise. The caller sets the listener, then
 * opens the dialog with show(title, message). The confirm button closes it and hands over the
 * picked year and month as strings.
 */
package com.fentenix.fastpay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 有效期选择框: a year and a month picker (side by side in landscape, stacked otherwise); the
 * confirm button hands "yyyy" and "MM" to the listener.
 */
public final class ResponsiveDialog extends Dialog {

	private final TextView messageView;
	final NumberPicker yearPicker;
	final NumberPicker monthPicker;
	private DateSelectedCallback listener;

	public ResponsiveDialog(Activity activity, boolean landscape) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		messageView = new TextView(activity);
		layout.addView(messageView);
		LinearLayout pickers = new LinearLayout(activity);
		pickers.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		yearPicker = new NumberPicker(activity);
		yearPicker.setMinValue(year);
		// Years run from the current year to twenty years ahead, so no past year can be picked.
		yearPicker.setMaxValue(year + 20);
		pickers.addView(yearPicker);
		monthPicker = new NumberPicker(activity);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		pickers.addView(monthPicker);
		layout.addView(pickers);
		Button okButton = new Button(activity);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dismiss() runs first, so the dialog closes even when no listener is set.
				dismiss();
				if (listener != null) {
					// The year goes out as four digits and the month is zero-padded, so month 3
					// becomes "03".
					listener.onDateSelected(String.valueOf(yearPicker.getValue()),
							String.format("%02d", monthPicker.getValue()));
				}
			}
		});
		layout.addView(okButton);
		setContentView(layout);
	}

	public void setListener(DateSelectedCallback listener) {
		this.listener = listener;
	}

	public void show(String title, String message) {
		setTitle(title);
		messageView.setText(message);
		show();
	}
}
