/*
 * A plain serializable holder with public fields; nothing in this class fills them or checks them.
 */
package com.fentenix.pay.mobile.model;

import java.io.Serializable;

/**
 * 支付渠道的子帐户，如一键支付已绑定的银行卡
 */
public final class SubAccount implements Serializable {

	public String accountId;
	public String description;
	public String tailNumber;
	public String category;
	public Integer extra;
}
