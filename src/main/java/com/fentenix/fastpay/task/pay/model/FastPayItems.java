/*
 * Maps ParamPair entries onto card fields by exact name. Unmatched names are ignored, later
 * duplicates win, and a null list gives all-null fields. Two names differ from their fields: CVN2
 * fills cvv2 and TimeAvailable fills validDate.
 */
package com.fentenix.fastpay.task.pay.model;

import com.fentenix.fastpay.protocol.base.ParamPair;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The card facts of a one-click payment: read from the server's Known_BankCard_CheckList or from
 * the fields the user filled in, both lists of name/value pairs.
 */
public final class FastPayItems implements Serializable {

	public String cardType;
	public String bankName;
	public String bankCode;
	public String cardNum;
	public String cdtType;
	public String phoneNum;
	public String cvv2;
	public String validDate;
	public String cdtNum;
	public String smsCheckCode;

	public static FastPayItems parse(ArrayList params) {
		FastPayItems items = new FastPayItems();
		if (params == null) {
			return items;
		}
		for (Object o : params) {
			// Each element must be a ParamPair, or the cast throws ClassCastException.
			ParamPair pair = (ParamPair) o;
			String value = pair.value;
			if ("CardType".equals(pair.name)) {
				items.cardType = value;
			} else if ("BankName".equals(pair.name)) {
				items.bankName = value;
			} else if ("BankCode".equals(pair.name)) {
				items.bankCode = value;
			} else if ("CardNum".equals(pair.name)) {
				items.cardNum = value;
			} else if ("CDTType".equals(pair.name)) {
				items.cdtType = value;
			} else if ("PhoneNum".equals(pair.name)) {
				items.phoneNum = value;
			} else if ("CVN2".equals(pair.name)) {
				items.cvv2 = value;
			} else if ("TimeAvailable".equals(pair.name)) {
				items.validDate = value;
			} else if ("CDTNum".equals(pair.name)) {
				items.cdtNum = value;
			} else if ("SmsCheckCode".equals(pair.name)) {
				items.smsCheckCode = value;
			}
		}
		return items;
	}

	/**
	 * Same result as parse, so both entry points share one mapping.
	 */
	public static FastPayItems fromParams(ArrayList params) {
		return parse(params);
	}
}
