/*
 * Stand-in for the yintong (LianLian) pay SDK's card model, which no registry serves: only the
 * members the SDK's callers use, written from those callers.
 */
package com.yintong.pay.sdk.model;

public class CardInfo {

	private String card_no;
	private String bank_code;
	private String bind_mob;
	private String card_type;
	private String cvv2;
	private String vali_date;
	private String id_no;
	private String agreementno;

	public void setCard_no(String v) { card_no = v; }
	public void setBank_code(String v) { bank_code = v; }
	public void setBind_mob(String v) { bind_mob = v; }
	public void setCard_type(String v) { card_type = v; }
	public void setCvv2(String v) { cvv2 = v; }
	public void setVali_date(String v) { vali_date = v; }
	public void setId_no(String v) { id_no = v; }
	public void setAgreementno(String v) { agreementno = v; }

	public String getCard_no() { return card_no; }
	public String getBind_mob() { return bind_mob; }
	public String getCard_type() { return card_type; }

	@Override
	public String toString() {
		return "CardInfo [card_no=" + card_no + ", bank_code=" + bank_code + ", bind_mob=" + bind_mob
				+ ", card_type=" + card_type + ", vali_date=" + vali_date + ", agreementno=" + agreementno + "]";
	}
}
