/*
 * Builds card info from a pay-param JSON string. Missing keys, and any parse failure such as null
 * or non-JSON input, give empty strings, so the getters never return null.
 */
package com.fentenix.fastpay;

import org.json.JSONObject;

/**
 * 银行卡信息 of a one-key pay: the card's bank (the title of the card's help dialogs) and
 * number, from the pay param's BankName and CardNo.
 */
public final class BankCardInfo {

	private String bankName;
	private String cardNo;

	public static BankCardInfo parse(String payParam) {
		BankCardInfo info = new BankCardInfo();
		try {
			JSONObject json = new JSONObject(payParam);
			info.bankName = json.optString("BankName", "");
			info.cardNo = json.optString("CardNo", "");
		} catch (Exception e) {
			info.bankName = "";
			info.cardNo = "";
		}
		return info;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getBankName() {
		return bankName;
	}
}
