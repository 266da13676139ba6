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
			ParamPair pair = (ParamPair) o;
			String v = pair.value;
			if ("CardType".equals(pair.name)) {
				items.cardType = v;
			} else if ("BankName".equals(pair.name)) {
				items.bankName = v;
			} else if ("BankCode".equals(pair.name)) {
				items.bankCode = v;
			} else if ("CardNum".equals(pair.name)) {
				items.cardNum = v;
			} else if ("CDTType".equals(pair.name)) {
				items.cdtType = v;
			} else if ("PhoneNum".equals(pair.name)) {
				items.phoneNum = v;
			} else if ("CVN2".equals(pair.name)) {
				items.cvv2 = v;
			} else if ("TimeAvailable".equals(pair.name)) {
				items.validDate = v;
			} else if ("CDTNum".equals(pair.name)) {
				items.cdtNum = v;
			} else if ("SmsCheckCode".equals(pair.name)) {
				items.smsCheckCode = v;
			}
		}
		return items;
	}

	public static FastPayItems fromParams(ArrayList params) {
		return parse(params);
	}
}
