/*
 * Builds and shows an alert-style dialog from a fixed layout with a title, up to three buttons,
 * one body and an optional check box. The Builder setters only record values. create inflates the
 * layout and wires each button to its stored listener, passing the dialog and the matching button
 * constant. It chooses the body in order: message first, then list adapter, then custom view. It
 * shows the dialog before returning it. isChecked reads the check box that create looked up, so it
 * works only after create was called with non-empty check box text.
 */
package com.fentenix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.fastpay.resource.ResourceHelper;

/**
 * sdk自定义对话框，提供与原生dialog类似方式的调用。
 */
public final class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// The dialog theme is looked up by name at runtime through ResourceHelper.
		super(context, ResourceHelper.getStyleId(context, "dialog"));
	}

	/**
	 * 使用Builder模式组合对话框，方便灵活调用
	 */
	public static final class Builder {

		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private CharSequence neutralText;
		private CharSequence checkBoxText;
		private View customView;
		/**
		 * Applied with Dialog.setCancelable in create; false stops the back key from closing the
		 * dialog.
		 */
		private boolean cancelable = true;
		/**
		 * Assigned in create only when the check box text is non-empty; null until then.
		 */
		private CheckedTextView checkBox;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener neutralListener;

		private ListAdapter listAdapter;
		private DialogInterface.OnClickListener itemClickListener;

		/**
		 * constructor
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * get the checkbox status
		 */
		public boolean isChecked() {
			// checkBox is null before create, or when no check box text was set.
			return checkBox.isChecked();
		}

		/**
		 * Set whether the dialog is cancelable or not. Default is true.
		 */
		public Builder setCancelable(boolean flag) {
			this.cancelable = flag;
			return this;
		}

		public Builder setMessage(CharSequence text) {
			this.message = text;
			return this;
		}

		public Builder setCheckBoxText(CharSequence text) {
			this.checkBoxText = text;
			return this;
		}

		public Builder setTitle(CharSequence text) {
			this.title = text;
			return this;
		}

		public Builder setView(View view) {
			this.customView = view;
			return this;
		}

		/**
		 * Text and listener are stored together. A null text hides the button in create even if a
		 * listener is given, and a null listener leaves a visible button whose click does nothing.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		/**
		 * create also shows the dialog, so callers get back a dialog that is already on screen.
		 */
		public CustomDialog create() {
			final Builder builder = this;
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context);
			View view = layoutInflater.inflate(ResourceHelper.getLayoutId(builder.context, "aipay_alert_dialog"), null);
			((TextView) view.findViewById(ResourceHelper.getId(builder.context, "tv_title"))).setText(title);
			// Button clicks never dismiss the dialog themselves; a listener must call dismiss, as
			// RegisterClickListener's neutral button does.
			if (builder.positiveText != null) {
				Button positiveBtn = (Button) view.findViewById(ResourceHelper.getId(builder.context, "b_positive_button"));
				positiveBtn.setText(builder.positiveText);
				positiveBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (null != builder.positiveListener) {
							builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}

				});
			} else {
				view.findViewById(ResourceHelper.getId(builder.context, "b_positive_button")).setVisibility(View.GONE);
			}

			if (builder.negativeText != null) {
				Button negativeBtn = (Button) view.findViewById(ResourceHelper.getId(builder.context, "b_negative_button"));
				negativeBtn.setText(builder.negativeText);
				negativeBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (null != builder.negativeListener) {
							builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}

				});
			} else {
				view.findViewById(ResourceHelper.getId(builder.context, "b_negative_button")).setVisibility(View.GONE);
			}

			if (builder.neutralText != null) {
				Button neutralBtn = (Button) view.findViewById(ResourceHelper.getId(builder.context, "b_neutral_button"));
				neutralBtn.setText(builder.neutralText);
				neutralBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (null != builder.neutralListener) {
							builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					}

				});
			} else {
				view.findViewById(ResourceHelper.getId(builder.context, "b_neutral_button")).setVisibility(View.GONE);
			}

			// Only one body is used, so a custom view is ignored when a message or list adapter is
			// also set.
			if (builder.message != null) {
				/*
				 * maybe content is message
				 */
				TextView content = (TextView) view.findViewById(ResourceHelper.getId(builder.context, "tv_message"));
				content.setText(builder.message);
				content.setMovementMethod(ScrollingMovementMethod.getInstance());
			} else if (builder.listAdapter != null) {
				/*
				 * maybe content is a choicelist
				 */
				view.findViewById(ResourceHelper.getId(builder.context, "ll_message")).setVisibility(View.GONE);
				// The message area is hidden so the list takes its place. A tapped row passes its
				// position as the which argument and then dismisses the dialog.
				ListView listView = (ListView) view.findViewById(ResourceHelper.getId(builder.context, "lv_list"));
				listView.setAdapter(builder.listAdapter);
				listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						if (null != builder.itemClickListener) {
							builder.itemClickListener.onClick(dialog, position);
						}
						
						dialog.dismiss();
					}

				});
			} else if (builder.customView != null) {
				FrameLayout fl = (FrameLayout) view.findViewById(ResourceHelper.getId(builder.context, "fl_content"));
				// Clears any children already in the content frame, so the custom view becomes its
				// only child.
				fl.removeAllViews();
				fl.addView(builder.customView);
			}

			// TextUtils.isEmpty treats null and "" alike; either one leaves the check box as the
			// layout defines it.
			if (!TextUtils.isEmpty(builder.checkBoxText)) {
				builder.checkBox = (CheckedTextView) view.findViewById(ResourceHelper.getId(builder.context, "ctv_checkbox"));
				builder.checkBox.setText(builder.checkBoxText);
				builder.checkBox.setVisibility(View.VISIBLE);
				builder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// CheckedTextView does not toggle itself on click, so the listener flips
						// it.
						builder.checkBox.toggle();
					}
				});
			}

			dialog.setContentView(view);
			dialog.setCancelable(cancelable);
			dialog.show();

			return dialog;
		}
	}
}
