/*
 * Carries the host app's order to the charge service under command 769. The setters only copy
 * values, and buildBody writes them out when toJson runs.
 */
package com.fentenix.pay.mobile.protocol.request;

import com.fentenix.openid.http.OpenIdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批价请求 (service "charge"): the order the host app gave
 */
public class PricingMessageRequest extends BaseRequest {

	public static final int COMMAND_ID = 769;

	/**
	 * Key of the pricing Body-Sign (DesProxy.getRootCipherKey), not sent: the session's random
	 * key, which both ends hold before the trade exists.
	 */
	public String rootKey = OpenIdManager.getInstance().getRANDOM_KEY();

	public String appId;
	public int waresId;
	public String appUserId;
	public int quantity;
	public int price;
	public String exOrderNo;
	public String signValue;
	public int payMode;
	public String cpPrivateInfo;
	public String notifyUrl;
	public String acid;
	public String userToken;

	public PricingMessageRequest() {
		super(COMMAND_ID);
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setWaresId(int waresId) {
		this.waresId = waresId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setExOrderNo(String exOrderNo) {
		this.exOrderNo = exOrderNo;
	}

	public void setSignValue(String signValue) {
		this.signValue = signValue;
	}

	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public void setCpPrivateInfo(String cpPrivateInfo) {
		this.cpPrivateInfo = cpPrivateInfo;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setAcid(String acid) {
		this.acid = acid;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	@Override
	protected void buildBody(JSONObject body) throws JSONException {
		// Strings go through putOpt and drop out when null, while WaresID, Quantity, Price and
		// PayMode are always sent, 0 included. For example, setPrice(600) with no notify URL sends
		// Price 600 and no NotifyURL key.
		body.putOpt("AppID", appId);
		body.put("WaresID", waresId);
		body.putOpt("AppUserID", appUserId);
		body.put("Quantity", quantity);
		body.put("Price", price);
		body.putOpt("ExOrderNo", exOrderNo);
		body.putOpt("SignValue", signValue);
		body.put("PayMode", payMode);
		body.putOpt("CpPrivateInfo", cpPrivateInfo);
		body.putOpt("NotifyURL", notifyUrl);
		body.putOpt("Acid", acid);
		body.putOpt("UserToken", userToken);
	}
}
