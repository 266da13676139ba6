/*
 * Only payfailed carries detail: an int reason and an error text.
 */
package com.fentenix.oneclickpay;

/**
 * The result of a one-click payment, handed back to the caller of PayUtil.pay.
 */
public interface IPayCallBack {

	void paysucess();

	void payfailed(int reason, String error);

	void paycancel();
}
