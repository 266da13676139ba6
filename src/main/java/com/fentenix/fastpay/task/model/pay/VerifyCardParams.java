/*
 * Copies card type, number and bound mobile from ParamPair entries by name and ignores other
 * names; a null list gives null fields and needSmsVerify false.
 */
package com.fentenix.fastpay.task.model.pay;

import com.fentenix.fastpay.protocol.base.ParamPair;

import java.util.ArrayList;

/**
 * The bound card of an order, read from the server's Known_BankCard_CheckList. SecondConfirm "1"
 * asks the user to confirm the card and amount before paying.
 */
public final class VerifyCardParams {

	public String cardType;
	public String cardNo;
	public String bindMobile;
	public boolean needSmsVerify;

	public static VerifyCardParams parse(ArrayList params) {
		VerifyCardParams card = new VerifyCardParams();
		if (params == null) {
			return card;
		}
		for (Object o : params) {
			ParamPair pair = (ParamPair) o;
			if ("CardType".equals(pair.name)) {
				card.cardType = pair.value;
			} else if ("CardNum".equals(pair.name)) {
				card.cardNo = pair.value;
			} else if ("PhoneNum".equals(pair.name)) {
				card.bindMobile = pair.value;
			} else if ("SecondConfirm".equals(pair.name)) {
				// Only the exact value "1" sets true; "0", any other text or a null value give
				// false.
				card.needSmsVerify = "1".equals(pair.value);
			}
		}
		return card;
	}
}
