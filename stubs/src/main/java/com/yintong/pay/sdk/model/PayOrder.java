/*
 * Stand-in for the yintong (LianLian) pay SDK's order model, which no registry serves: only the
 * members the SDK's callers use, written from those callers.
 */
package com.yintong.pay.sdk.model;

public class PayOrder {

	private String oid_partner;
	private String user_id;
	private String sign_type;
	private String busi_partner;
	private String no_order;
	private String dt_order;
	private String name_goods;
	private String money_order;
	private String notify_url;
	private String sign;

	public void setOid_partner(String v) { oid_partner = v; }
	public void setUser_id(String v) { user_id = v; }
	public void setSign_type(String v) { sign_type = v; }
	public void setBusi_partner(String v) { busi_partner = v; }
	public void setNo_order(String v) { no_order = v; }
	public void setDt_order(String v) { dt_order = v; }
	public void setName_goods(String v) { name_goods = v; }
	public void setMoney_order(String v) { money_order = v; }
	public void setNotify_url(String v) { notify_url = v; }
	public void setSign(String v) { sign = v; }

	public String getOid_partner() { return oid_partner; }
	public String getUser_id() { return user_id; }
	public String getSign_type() { return sign_type; }
	public String getBusi_partner() { return busi_partner; }
	public String getNo_order() { return no_order; }
	public String getDt_order() { return dt_order; }
	public String getName_goods() { return name_goods; }
	public String getMoney_order() { return money_order; }
	public String getNotify_url() { return notify_url; }
	public String getSign() { return sign; }

	@Override
	public String toString() {
		return "PayOrder [oid_partner=" + oid_partner + ", user_id=" + user_id + ", sign_type=" + sign_type
				+ ", busi_partner=" + busi_partner + ", no_order=" + no_order + ", dt_order=" + dt_order
				+ ", name_goods=" + name_goods + ", money_order=" + money_order + ", notify_url=" + notify_url
				+ ", sign=" + sign + "]";
	}
}
