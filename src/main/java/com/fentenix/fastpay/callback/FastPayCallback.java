/*
 * OneKeyPayFlow calls at most one of these per flow.
 */
package com.fentenix.fastpay.callback;

/**
 * The end of a one-key pay run by FastPay.
 */
public interface FastPayCallback {

	void onSuccess();

	void onFail();

	void onCancel();
}
