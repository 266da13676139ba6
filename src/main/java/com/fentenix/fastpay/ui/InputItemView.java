/*
 * A horizontal input row: a label, a single-line field and a text icon at the end. The caller gets
 * the field and the icon and wires their listeners. changeImageState swaps the icon's glyph and
 * records the state, so on a tap the caller can tell whether the icon currently means help or
 * clear.
 */
package com.fentenix.fastpay.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入行: a label, the field and an icon at its end. State 0 shows the help icon ("?"), state 1
 * the clear icon ("×").
 */
public class InputItemView extends LinearLayout {

	private final EditText editText;
	private final TextView imageView;
	private int imageState;

	public InputItemView(Context context, String label, String hint) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TextView labelView = new TextView(context);
		labelView.setText(label);
		addView(labelView);
		editText = new EditText(context);
		editText.setHint(hint);
		editText.setSingleLine(true);
		// Width 0 with weight 1 makes the field take whatever width the label and icon leave.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		imageView = new TextView(context);
		imageView.setTextColor(Color.DKGRAY);
		imageView.setPadding(16, 8, 16, 8);
		addView(imageView);
		changeImageState(0);
	}

	public EditText getEditTextInput() {
		return editText;
	}

	public TextView getImageViewClear() {
		return imageView;
	}

	public int getImageState() {
		return imageState;
	}

	public void changeImageState(int state) {
		imageState = state;
		// Any state other than 1 shows the help glyph, but imageState keeps the exact number
		// passed.
		imageView.setText(state == 1 ? "×" : "?");
	}
}
