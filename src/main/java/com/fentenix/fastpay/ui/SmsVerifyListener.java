/*
 * Result of VerifyDialog: either the SMS code as typed, or a cancel.
 */
package com.fentenix.fastpay.ui;

/**
 * VerifyDialog's result: the SMS code typed, or cancel.
 */
public interface SmsVerifyListener {

	void onSmsVerified(String smsCode);

	void onSmsCancelled();
}
