/*
 * The order server's answer, filled from its JSON by parse(). OnOrder also builds one by hand when
 * there is no answer, setting only RetCode and ErrorMsg. Fields other than those two may therefore
 * be null, and view_Schema is null whenever the answer had no schema object.
 */
package com.fentenix.interfaces.network.protocol.response;

import org.json.JSONObject;

/**
 * 下单应答: RetCode 0 is a placed order; PayInfo is the channel's order string (Alipay), PayParam
 * a JSON text (TokenID of the one-key pay), View_Schema how the cashier shows the result.
 */
public class OrderMsgResponse {

	/** 引导注册等界面信息 */
	public static class ViewSchema {
		private int leadRegFlag;

		public int getLeadRegFlag() {
			return leadRegFlag;
		}
	}

	public String OrderID;
	public int RetCode;
	public String ErrorMsg;
	public ViewSchema view_Schema;
	private String payParam;
	private String payInfo;
	private String payChannel_child;

	public static OrderMsgResponse parse(JSONObject json) {
		OrderMsgResponse resp = new OrderMsgResponse();
		// A missing RetCode becomes -2, never 0, so an answer without a code never counts as a
		// placed order.
		resp.RetCode = json.optInt("RetCode", -2);
		// The message is read from the ErrMsg key, and a missing OrderID gives an empty string.
		resp.ErrorMsg = json.optString("ErrMsg", "");
		resp.OrderID = json.optString("OrderID", "");
		// These three stay null when their key is missing, so callers must check before use.
		resp.payParam = json.optString("PayParam", null);
		resp.payInfo = json.optString("PayInfo", null);
		resp.payChannel_child = json.optString("PayChannel_child", null);
		JSONObject schema = json.optJSONObject("View_Schema");
		// The schema is created only when View_Schema is a JSON object; a schema without
		// LeadRegFlag gets 0.
		if (schema != null) {
			resp.view_Schema = new ViewSchema();
			resp.view_Schema.leadRegFlag = schema.optInt("LeadRegFlag", 0);
		}
		return resp;
	}

	public String getOrderID() {
		return OrderID;
	}

	public int getRetCode() {
		return RetCode;
	}

	public void setRetCode(int retCode) {
		RetCode = retCode;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public String getPayParam() {
		return payParam;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public String getPayChannel_child() {
		return payChannel_child;
	}

	public ViewSchema getView_Schema() {
		return view_Schema;
	}
}
