/*
 * Turns a list of ParamPair entries into named fields by matching each pair's name. Unknown names
 * are ignored, a repeated name keeps its last value, and a null list yields an object with every
 * field null.
 */
package com.fentenix.fastpay.task.model.pay;

import com.fentenix.fastpay.protocol.base.ParamPair;

import java.util.ArrayList;

/**
 * The merchant's yintong (LianLian) parameters of an order, read from the server's PayParams.
 */
public final class PartnerOrderInfo {

	public String oidPartner;
	public String userId;
	public String signType;
	public String signKey;
	public String notifyUrl;
	public String agreementNo;

	public static PartnerOrderInfo parse(ArrayList params) {
		PartnerOrderInfo info = new PartnerOrderInfo();
		if (params == null) {
			return info;
		}
		for (Object o : params) {
			// Every element must be a ParamPair, or the cast throws ClassCastException.
			ParamPair pair = (ParamPair) o;
			if ("CPID".equals(pair.name)) {
				info.oidPartner = pair.value;
			} else if ("UserID".equals(pair.name)) {
				info.userId = pair.value;
			} else if ("SignType".equals(pair.name)) {
				info.signType = pair.value;
			} else if ("SignKey".equals(pair.name)) {
				info.signKey = pair.value;
			} else if ("NotifyURL".equals(pair.name)) {
				info.notifyUrl = pair.value;
			} else if ("AgreeNo".equals(pair.name)) {
				info.agreementNo = pair.value;
			}
		}
		return info;
	}

	@Override
	public String toString() {
		// signKey is left out of this text.
		return "PartnerOrderInfo [oidPartner=" + oidPartner + ", userId=" + userId + ", signType=" + signType
				+ ", notifyUrl=" + notifyUrl + ", agreementNo=" + agreementNo + "]";
	}
}
