/*
 * Keeps an EditText's card number grouped as four characters and a space. The watcher sorts each
 * change into a deletion, an insertion at the end, a single insertion elsewhere or a
 * multi-character insertion. It then rebuilds the text from chars and moves the cursor. Since
 * setText re-enters the watcher at once, state marks a handler in progress, and afterTextChanged
 * resets it to idle.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class CardNumberFormatter {
	
	// 0: idle, 1: append, 2: single insert, 3: paste, 4: edit
	private int state = 0;
	private boolean ignoreChange = false;
	private boolean trailingSpace = false;
	
	/**
	 * Mirrors the shown text one character per slot, with null after the last; a group of four
	 * takes five slots.
	 */
	private String[] chars = new String[64];
	
	public CardNumberFormatter(EditText editText) {
		CardTextWatcher watcher = new CardTextWatcher(editText);
		editText.addTextChangedListener(watcher);
	}
	
	private String joinChars(boolean removeSpace) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		for(; i<chars.length; i++) {
			if(chars[i] != null) {
				sb.append(chars[i]);
			} else {
				if(removeSpace && chars[i-1].equals(" ")) {
					trailingSpace = true;
					sb.deleteCharAt(i-1);
				} else {
					trailingSpace = false;
				}
				break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * format("1234567", false) gives "1234 567"; format("12345678", true) drops the trailing
	 * space, returns "1234 5678" and sets trailingSpace.
	 */
	private String format(String text, boolean removeSpace) {
		clearChars();
		String tmp = text.replaceAll(" ", "");
		int count = 0, a = 0;
		for(int i=0; i<tmp.length(); i++) {
			chars[a++] = tmp.charAt(i) + "";
			count++;
			if(count%4 == 0) {
				count = 0;
				chars[a++] = " "; 
			}
		}
		
		return joinChars(removeSpace);
	}
	
	private void clearChars() {
		for(int i=0; i<chars.length; i++) {
			chars[i] = null;
		}
	}
	
	private final class CardTextWatcher implements TextWatcher {
		
		private EditText editText;
		public CardTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
			state = 0;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int onLengthBefore, int onLengthAfter) {
			// handleEdit receives onLengthAfter, the inserted count, so it acts only when text was
			// removed.
			handleEdit(start, onLengthAfter, s.toString());
			
			if(s.length() == start+1) {
				handleAppend(start, s.toString());
			} else if(onLengthAfter == 1) {
				handleSingleInsert(start, s.toString());
			} else if(start==0 && onLengthAfter>1) {
				// A handler's own setText re-enters with start 0 and the full length; state is
				// non-zero then, so the text isn't formatted twice.
				if(state == 0) {
					handleBulk(s.toString());
				}
			} else if(onLengthAfter>1) {
				handleBulkCopy(s.toString());
			}
		}
		
		private void handleEdit(int start, int onLengthBefore, String str) {
			ignoreChange = true;
			
			if(onLengthBefore == 0 && str.length() == 0) {	// edit all
				clearChars();
				setCursor(editText, 0);
				ignoreChange = false;
			} else if(onLengthBefore == 0) {	// random edit
				state = 4;
				String text = format(str, true);
				// Deleting the added space from "1234 5678 " leaves "1234 5678"; this branch also
				// drops the 8, giving "1234 567" with the cursor at 8.
				if(trailingSpace && (str.length() + 1) % 5 == 0) {
					editText.setText(text.subSequence(0, text.length()-1));
					setCursor(editText, text.length()-1);
				} else if((text.length() + 1) % 5 == 0) {
					editText.setText(text);
					setCursor(editText, start-1);
				} else {
					editText.setText(text);
					setCursor(editText, start);
				}
			}
		}
		
		private void handleAppend(int start, String str) {
			state = 1;
			// handleEdit sets ignoreChange before this runs, so a length that is a multiple of
			// five gets a full reformat.
			if(ignoreChange && str.length() % 5 == 0) {
				ignoreChange = false;
				String text = format(str.toString(), false);
				editText.setText(text);
				setCursor(editText, text.length());
			} else if((str.length() + 1) % 5 == 0) {
				chars[start] = str.charAt(start) + "";
				chars[start+1]=" ";
				String text = joinChars(false);
				editText.setText(text);
				setCursor(editText, text.length());
			} else {
				chars[start] = str.charAt(start)+"";
			}
		}
		
		private void handleSingleInsert(int start, String str) {
			state = 2;
			String text = format(str.toString(), false);
			editText.setText(text);
			// Start 4, 9, 14 is a space slot: inserting "9" at 4 in "1234 5678" gives "1234 9567
			// 8", and start+2 puts the cursor after the 9.
			if((start - 4)%5 == 0) {
				setCursor(editText, start+2);
			} else {
				setCursor(editText, start+1);
			}
		}

		
		private void handleBulk(String str) {
			state = 3;
			String text = format(str.toString(), false);
			editText.setText(text);
			setCursor(editText, text.length());
		}
		
		private void handleBulkCopy(String str) {
			state = 3;
			String text = format(str.toString(), false);
			editText.setText(text);
			setCursor(editText, text.length());
		}
		
	}
	
	/**
	 * Put cursor at the given position, or at the start if it is negative.
	 */
	private static void setCursor(EditText editText, int position) {
		if(position < 0) {
			editText.setSelection(0);
		} else {
			editText.setSelection(position);
		}
	}
}
