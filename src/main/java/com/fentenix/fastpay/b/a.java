package com.fentenix.fastpay.b;

import org.json.JSONObject;

/**
 * 银行卡信息 of a one-key pay: the card's bank (e(), the title of the card's help dialogs) and
 * number, from the pay param's BankName and CardNo.
 */
public final class a {

	private String bankName;
	private String cardNo;

	public static a parse(String payParam) {
		a info = new a();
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

	public String d() {
		return cardNo;
	}

	public String e() {
		return bankName;
	}
}
