/*
 * Groups card-number text into fours separated by spaces. It keeps one character or space per slot
 * in digits, so the CardNumberWatcher attached by the constructor can rebuild or patch slots
 * between edits.
 */
package com.fentenix.fastpay.util;

import android.widget.EditText;

public final class CardNumberFormatter {
	static final int EMPTY = 0;
	static final int ADDED = 1;
	static final int REMOVED = 2;
	static final int PASTED = 3;
	static final int DELETED = 4;
	int state = EMPTY;

	private static final String SEP_SPACE = " ";

	boolean formatting = false;

	boolean trailingSpace = false;

	String[] digits = new String[64];

	public CardNumberFormatter(EditText editText) {
		CardNumberWatcher watcher = new CardNumberWatcher(this, editText);
		editText.addTextChangedListener(watcher);
	}

	/**
	 * Joins slots up to the first null. With ignoreLastSpace, a space just before that null is
	 * dropped and trailingSpace is set, so slots 1,2,3,4,space give "1234".
	 */
	final String joinDigits(boolean ignoreLastSpace) {
		StringBuffer sb = new StringBuffer();
		int i;
		for (i = 0; i < digits.length; i++) {
			if (digits[i] != null) {
				sb.append(digits[i]);
			} else if (ignoreLastSpace && i > 0
					&& digits[i - 1].equals(CardNumberFormatter.SEP_SPACE)) {
				sb.deleteCharAt(i - 1);
				trailingSpace = true;
				break;
			} else {
				trailingSpace = false;
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * 编辑框号码格式化，每4个数字后面加一个空格
	 */
	String format(String txt, boolean isFix) {
		clearDigits();
		int pos = 0;
		// Stripping spaces first regroups already grouped text, so "12345" fills slots
		// 1,2,3,4,space,5.
		txt = txt.replaceAll(CardNumberFormatter.SEP_SPACE, "");
		for (int i = 0; i < txt.length(); i++) {
			digits[pos++] = txt.charAt(i) + "";
			if (((i + 1) % 4) == 0) {
				digits[pos++] = CardNumberFormatter.SEP_SPACE;
			}
		}
		return joinDigits(isFix);
	}

	final void clearDigits() {
		for (int i = 0; i < digits.length; i++) {
			digits[i] = null;
		}
	}

	/**
	 * Negative positions, such as start - 1, are clamped to 0.
	 */
	static void setCursor(EditText comp, int pos) {
		if (pos < 0) {
			comp.setSelection(0);
		} else {
			comp.setSelection(pos);
		}
	}

}
