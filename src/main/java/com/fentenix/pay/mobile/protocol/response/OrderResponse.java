/*
 * Reads every order-type reply and the charge list reply; any field a given reply does not carry
 * stays null or 0.
 */
package com.fentenix.pay.mobile.protocol.response;

import com.fentenix.pay.mobile.model.PayAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付下单应答 (pre-order, card prepay, balance payment) and the charge list reply
 */
public class OrderResponse extends BaseResponse {

	public String orderId;
	/** 渠道支付参数: Alipay order string or WAP token, fast-pay token */
	public String payParam;
	/** 渠道支付信息: Tenpay token_id, UnionPay tn */
	public String payInfo;
	public String transId;
	public String message;
	public int status;
	public int statusCode;
	public ArrayList<PayAccount> accounts;

	/**
	 * getCode and setCode are other names for retCode.
	 */
	public int getCode() {
		return retCode;
	}

	public void setCode(int code) {
		this.retCode = code;
	}

	public ArrayList<PayAccount> getAccountList() {
		return accounts;
	}

	public void setAccountList(ArrayList<PayAccount> accounts) {
		this.accounts = accounts;
	}

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		orderId = body.optString("OrderID", null);
		payParam = body.optString("PayParam", null);
		payInfo = body.optString("PayInfo", null);
		transId = body.optString("TransID", null);
		message = body.optString("Message", null);
		status = body.optInt("Status");
		statusCode = body.optInt("StatusCode");
		// accounts stays null when the reply has no Accounts array, and becomes an empty list when
		// the array is present but empty.
		JSONArray list = body.optJSONArray("Accounts");
		if (list != null) {
			accounts = new ArrayList<PayAccount>(list.length());
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				PayAccount account = new PayAccount();
				// PayAccount is required: an item without an integer value throws, and that fails
				// the whole parse.
				account.accountType = item.getInt("PayAccount");
				account.accountDesc = item.optString("PayAccountDesc", null);
				account.info = item.optString("PayAccountInfo", null);
				// A missing FeeRate keeps whatever a new PayAccount already holds; the fee and
				// limit fields default to 0.
				account.feeRate = item.optString("FeeRate", account.feeRate);
				account.minRechargeFee = item.optInt("Minrechrfee");
				account.upperLimit = item.optInt("UpperLimit");
				account.lowerLimit = item.optInt("LowerLimit");
				accounts.add(account);
			}
		}
	}
}
