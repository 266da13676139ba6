/*
 * Stand-in for the yintong (LianLian) pay SDK's callback interface, which no registry serves:
 * the methods its implementers in the SDK's callers have.
 */
package com.yintong.pay.sdk;

import org.json.JSONObject;

public interface PaymentCallBack {

	void onInit();

	void onInitFail(String code, String msg);

	void onInitSuccess(PaymentHandler handler, boolean needSmsVerify);

	void onPay();

	void onPayFail(String code, String msg);

	void onPaySuccess(JSONObject result);

	void onSendSms();

	void onSendSmsFail(String code, String msg);

	void onSendSmsSuccess();
}
