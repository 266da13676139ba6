/*
 * Passes the yintong SDK's events on to the agent's handler. what is 0 for init, 1 for SMS and 2
 * for pay; arg1 is 0 for success, 1 for failure and 2 for started. On init success it also stores
 * the SDK's PaymentHandler and SMS flag in the agent and requests the SMS code with the phone and
 * card tail.
 */
package com.fentenix.oneclickpay;

import android.widget.Toast;

import com.fentenix.fastpay.log.Logger;
import com.yintong.pay.sdk.PaymentCallBack;
import com.yintong.pay.sdk.PaymentHandler;

import org.json.JSONObject;

final class YintongPaymentCallback implements PaymentCallBack {
    YintongPaymentCallback(UnbindCardAgent agent, String phone, String tail) {
	this.agent = agent;
	this.phone = phone;
	this.cardTail = tail;
    }

    final UnbindCardAgent agent;
    final String phone;
    final String cardTail;

    @Override
    public void onInit() {
	agent.handler.sendMessage(agent.handler.obtainMessage(
		0, 2, 0));
	Logger.debug("LLUnbindCardAgent", "连连环境初始化开始");
    }

    @Override
    public void onInitFail(String errCode, String errMsg) {
	Logger.debug("LLUnbindCardAgent", "连连环境初始化失败:" + errMsg);
	agent.handler.sendMessage(agent.handler.obtainMessage(
		0, 1,
		1, errMsg));
    }

    @Override
    public void onInitSuccess(PaymentHandler ph, boolean bSn) {
	Logger.debug("LLUnbindCardAgent", "连连环境初始化成功:");
	agent.handler.sendMessage(agent.handler.obtainMessage(
		0, 0,
		0));
	// These agent fields are written only after the success message has been queued.
	agent.smsRequired = bSn;
	agent.paymentHandler = ph;
	
	 String llTail;
         
         try {
             String tmp = this.cardTail;
             // Takes the last four characters: "6222021234567890" gives "7890". A tail that is
             // null or shorter than four throws, which leaves an empty string.
             llTail = tmp.substring(tmp.length() - 4, tmp.length());
         } catch (Exception e) {
             llTail = "";
         }
         if (agent.paymentHandler != null) {
             agent.paymentHandler.sendSms(this.phone, llTail);
         }
	
    }

    @Override
    public void onPay() {
	Logger.debug("LLUnbindCardAgent", "正在支付");
	agent.handler.sendMessage(agent.handler.obtainMessage(
		2, 2, 0));
	Logger.debug("LLUnbindCardAgent", "onPay");
    }

    @Override
    public void onPayFail(String errCode, String errMsg) {
	Logger.debug("LLUnbindCardAgent", "连连支付失败 " + errCode + errMsg);
	int retcode;
	try {
	    // A non-numeric code such as "E101" becomes 0; "1003" puts 1003 in arg2.
	    retcode = Integer.parseInt(errCode);
	} catch (NumberFormatException e) {
	    retcode = 0;
	}
	agent.handler.sendMessage(agent.handler.obtainMessage(
		2, 1, retcode,
		errMsg));
    }

    @Override
    public void onPaySuccess(JSONObject jo) {
	Logger.debug("LLUnbindCardAgent", "连连支付成功 " + jo.toString());
	agent.handler.sendMessage(agent.handler.obtainMessage(
		2, 0, 0));
    }

    @Override
    public void onSendSms() {
	Logger.debug("LLUnbindCardAgent", "正在下发短信");
	agent.handler.sendMessage(agent.handler.obtainMessage(
		1, 2, 0));
    }

    @Override
    public void onSendSmsFail(String errCode, String errMsg) {
	Logger.debug("LLUnbindCardAgent", "onSendSmsFail " + errCode + errMsg);
	// A toast shows on agent.context in addition to the failure message.
	Toast.makeText(agent.context, "短信下发失败", Toast.LENGTH_LONG).show();
	agent.handler.sendMessage(agent.handler.obtainMessage(
		1, 1, 0));
    }

    @Override
    public void onSendSmsSuccess() {
	agent.handler.sendMessage(agent.handler.obtainMessage(
		1, 0, 0));
    }

}
