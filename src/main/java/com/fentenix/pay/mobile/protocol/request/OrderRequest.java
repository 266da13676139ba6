/*
 * One request type serves several payment steps; each caller sets only the public fields its step
 * needs and leaves the rest unset.
 */
package com.fentenix.pay.mobile.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付下单请求 (service "payment"): the pre-order of a pay type (PaymentManager.submitSign), the
 * card prepay (submitPrepay, card fields set) and the balance payment (submitPayment, type "0").
 */
public class OrderRequest extends BaseRequest {

	public static final int COMMAND_ID = 770;

	public String transId;
	public String orderId;
	public String tradeNo;
	public String subject;
	public String description;
	public String loginId;
	public String priceId;
	public String payToken;
	public String customData;
	public String transData;
	public String terminalId;
	public String bindId;
	public String cardId;
	/** DES-encrypted with the random key */
	public String cardPwd;
	public String cardType;
	public String type;
	public int payType;
	public int channel;
	public int payChannel;
	public int amount;
	public int realAmount;
	public int cardDeno;

	public OrderRequest() {
		super(COMMAND_ID);
	}

	/**
	 * Lets subclasses keep this set of fields and this body layout under their own command id.
	 */
	protected OrderRequest(int commandId) {
		super(commandId);
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected void buildBody(JSONObject body) throws JSONException {
		// putOpt leaves out any string field that is null, so unset strings are absent from the
		// body.
		body.putOpt("TransID", transId);
		body.putOpt("OrderID", orderId);
		body.putOpt("TradeNo", tradeNo);
		body.putOpt("Subject", subject);
		body.putOpt("Description", description);
		body.putOpt("LoginID", loginId);
		body.putOpt("PriceID", priceId);
		body.putOpt("PayToken", payToken);
		body.putOpt("CustomData", customData);
		body.putOpt("TransData", transData);
		body.putOpt("TerminalID", terminalId);
		body.putOpt("BindID", bindId);
		body.putOpt("CardID", cardId);
		body.putOpt("CardPwd", cardPwd);
		body.putOpt("CardType", cardType);
		body.putOpt("Type", type);
		// Int fields are always written, so an unset one goes out as 0 rather than being left out.
		body.put("PayType", payType);
		body.put("Channel", channel);
		body.put("PayChannel", payChannel);
		body.put("Amount", amount);
		body.put("RealAmount", realAmount);
		body.put("CardDeno", cardDeno);
	}
}
