/*
 * Reformats the field on each change and places the cursor, telling apart deletion, typing at the
 * end, a one-character insert and a paste by start and count. setText re-enters this watcher, and
 * state, reset to EMPTY after each change, keeps a paste from being reformatted again.
 */
package com.fentenix.fastpay.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class CardNumberWatcher implements TextWatcher {

	private EditText editText;
	final CardNumberFormatter owner;

	public CardNumberWatcher(CardNumberFormatter formatter, EditText editText) {
		this.owner = formatter;
		this.editText = editText;
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.state = CardNumberFormatter.EMPTY;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String txt = s.toString();
		owner.formatting = true;

		if (count == 0 && txt.length() == 0) {
			owner.clearDigits();
			CardNumberFormatter.setCursor(editText, 0);
			owner.formatting = false;
		} else if (count == 0) { // 删除
			owner.state = CardNumberFormatter.DELETED;
			String delStr = owner.format(txt, true);
			// Deleting the space after four digits removes the fourth digit too: txt "1234"
			// formats to "1234" with trailingSpace set, then is cut to "123".
			if (owner.trailingSpace && (txt.length() + 1) % 5 == 0) {
				editText.setText(delStr.subSequence(0, delStr.length() - 1));
				CardNumberFormatter.setCursor(editText, delStr.length() - 1);
			} else if ((delStr.length() + 1) % 5 == 0) {
				editText.setText(delStr);
				CardNumberFormatter.setCursor(editText, start - 1);
			} else {
				editText.setText(delStr);
				CardNumberFormatter.setCursor(editText, start);
			}
		}

		// Typing at the end patches slots filled by earlier calls, so "123" plus "4" sets slots 3
		// and 4 to "4" and a space, giving "1234 ". A length divisible by 5 means a character
		// landed where a space belongs, so the whole text is regrouped.
		if (s.length() == start + 1) { // 在光标后追加
			owner.state = CardNumberFormatter.ADDED;
			if (owner.formatting && txt.length() % 5 == 0) {
				owner.formatting = false;
				String temp = owner.format(txt, false);
				editText.setText(temp);
				CardNumberFormatter.setCursor(editText, temp.length());
			} else if ((txt.length() + 1) % 5 == 0) {
				owner.digits[start] = txt.charAt(start) + "";
				owner.digits[start + 1] = " ";
				String temp = owner.joinDigits(false);
				editText.setText(temp);
				CardNumberFormatter.setCursor(editText, temp.length());
			} else {
				owner.digits[start] = txt.charAt(start) + "";
			}
		} else if (count == 1) { // 输入
			owner.state = CardNumberFormatter.REMOVED;
			editText.setText(owner.format(txt, false));
			// Positions 4, 9 and 14 hold separators after regrouping, so the cursor skips one:
			// inserting "9" at 4 in "1234 5678" gives "1234 9567 8" with the cursor at 6.
			if (((start - 4) % 5) == 0) {
				CardNumberFormatter.setCursor(editText, start + 2);
			} else {
				CardNumberFormatter.setCursor(editText, start + 1);
			}
		} else if (start == 0 && count > 1) { // 开头全部粘贴
			if (owner.state == CardNumberFormatter.EMPTY) {
				owner.state = CardNumberFormatter.PASTED;
				String temp = owner.format(txt, false);
				editText.setText(temp);
				CardNumberFormatter.setCursor(editText, temp.length());
			}
		} else if (count > 1) { // 粘贴
			owner.state = CardNumberFormatter.PASTED;
			String temp = owner.format(txt, false);
			editText.setText(temp);
			CardNumberFormatter.setCursor(editText, temp.length());
		}
	}

}
