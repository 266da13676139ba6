/*
 * Inserts a space after every fourth character as the user edits an EditText, using a TextWatcher
 * that rewrites the field's text and cursor on each change. A 64-entry slot array holds one
 * character or group space per entry; formatText rebuilds it from scratch, appends at the end
 * patch it in place, and buildText joins entries up to the first null. Because setText re-enters
 * onTextChanged, lastAction and selfChanging steer the nested call, and afterTextChanged resets
 * lastAction to 0.
 */
package com.fentenix.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SpacedTextFormatter {
	private final String TAG = SpacedTextFormatter.class.getSimpleName();

	private int lastAction = 0;
	private boolean selfChanging = false;
	private boolean removedTrailingSpace = false;
	/**
	 * One displayed character or group space per entry; the first null ends the text.
	 */
	private String slots[] = new String[64];

	public SpacedTextFormatter(EditText editText) {
		editText.addTextChangedListener(new SpacingWatcher(editText));
	}

	public static String getDigits(EditText editText) {
		return editText.getText().toString().replaceAll(" ", "");
	}

	private String buildText(boolean deleteTrailingSpace) {
		StringBuffer text = new StringBuffer();
		int i = 0;
		while (i < slots.length) {
			if (slots[i] != null) {
				text.append(slots[i]);
			} else {
				// Each slot holds one character, so i - 1 is also the buffer index of the trailing
				// space being dropped.
				if (deleteTrailingSpace && i > 0 && slots[i - 1].equals(" ")) {
					removedTrailingSpace = true;
					text.deleteCharAt(i - 1);
				} else {
					removedTrailingSpace = false;
				}
				break;
			}

			i = i + 1;
		}
		return text.toString();
	}

	/**
	 * Example: "123456" gives slots 1,2,3,4,' ',5,6 and the text "1234 56".
	 */
	private String formatText(String s, boolean deleteTrailingSpace) {
		int index = 0;
		int counter = 0;

		clearSlots();
		String digits = s.replaceAll(" ", "");

		// a space slot follows every group of four characters
		for (int i = 0; i < digits.length(); i++) {
			slots[index++] = "" + digits.charAt(i);
			counter++;
			if (counter % 4 == 0) {
				counter = 0;
				slots[index++] = " ";
			}
		}
		return buildText(deleteTrailingSpace);

	}

	private void clearSlots() {
		int i = 0;
		while (i < slots.length) {
			slots[i] = null;
			i = i + 1;
		}
	}

	/**
	 * A negative index becomes 0; an exception from setSelection is printed and ignored.
	 */
	private static void setCursorPosition(final EditText editText, final int idx) {
		try {
			if (idx < 0) {
				editText.setSelection(0);
				return;
			}
			editText.setSelection(idx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class SpacingWatcher implements TextWatcher {
		private EditText editText;

		public SpacingWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public final void afterTextChanged(Editable s) {
			lastAction = 0;
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			// if count= 0 it means we pressed backspace
			if (count == 0) {
				selfChanging = true;
				String text = s.toString();
				if (count == 0 && text.length() == 0) {
					clearSlots();
					setCursorPosition(editText, 0);
					selfChanging = false;
					return;
				}

				if (count == 0) {
					lastAction = 4;
					text = formatText(text, true);
					// Backspacing the space of "1234 " leaves "1234" (length 4); formatting
					// re-adds and trims the space, then the last digit is cut too, giving "123"
					// with the cursor at 3.
					if (removedTrailingSpace && (s.length() + 1) % 5 == 0) {
						editText.setText(text.subSequence(0, text.length() - 1));
						setCursorPosition(editText, text.length() - 1);
					} else if ((text.length() + 1) % 5 == 0 && start > text.length()) {
						editText.setText(text);
						setCursorPosition(editText, text.length());
					} else {
						editText.setText(text);
						setCursorPosition(editText, start);
					}
				}
				return;
			}

			// we are inserting a char to a field at the end of the string
			if (s.length() == start + 1) {
				String text = s.toString();
				lastAction = 1;
				// After a deletion pass set selfChanging, a length that is a multiple of five gets
				// a full reformat instead of a slot patch.
				if (selfChanging && (text.length()) % 5 == 0) {
					selfChanging = false;
					text = formatText(text.toString(), false);
					editText.setText(text);
					setCursorPosition(editText, text.length());
				} else {

					// Typing the fourth character of a group (length 4, 9, …) adds a space slot
					// after it, so the space appears at once.
					if ((text.length() + 1) % 5 == 0) {
						slots[start] = "" + text.charAt(start);
						slots[start + 1] = " ";
						text = buildText(false);
						editText.setText(text);
						setCursorPosition(editText, text.length());
					} else {
						slots[start] = "" + text.charAt(start);
					}
				}
				return;
			}
			// we are inserting a char to middle of string
			if (count == 1) {
				String text = s.toString();
				lastAction = 2;
				editText.setText(formatText(text.toString(), false));
				// Start 4, 9, 14 is where a group space was, so the reformatted text puts a space
				// before the new character and the cursor moves two places.
				if ((start - 4) % 5 == 0) {
					setCursorPosition(editText, start + 2);
				} else {
					setCursorPosition(editText, start + 1);
				}
				return;
			}

			if (start == 0 && count > 1) {

				// The setText of another branch re-enters here with start 0 before
				// afterTextChanged resets lastAction, so the text is not formatted twice.
				if (lastAction == 0) {
					String text = s.toString();
					lastAction = 3;
					text = formatText(text.toString(), false);
					editText.setText(text);
					setCursorPosition(editText, text.length());
					return;
				}
			} else {

				if (count > 1) {
					String text = s.toString();
					lastAction = 3;
					text = formatText(text.toString(), false);
					editText.setText(text);
					setCursorPosition(editText, text.length());
					return;
				}

			}
		}
	}
}
