/*
 * Handles the order info response. It stores the response on the agent and parses the known card
 * check list. It then starts payment, asks for confirmation first, or tells the handler with what
 * 1 that no card is bound.
 */
package com.fentenix.oneclickpay;

import android.app.AlertDialog;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.task.callback.ResultCallback;
import com.fentenix.fastpay.task.model.pay.VerifyCardParams;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

final class OrderInfoCallback implements ResultCallback {
	final OneClickPayAgent agent;

	OrderInfoCallback(OneClickPayAgent agent) {
		this.agent = agent;
	}

	public final void onFailure(int paramInt, String paramString) {
		String str = paramString;
		if (TextUtils.isEmpty(paramString))
			str = "网络连接失败，请检查网络！";
		Logger.debug("SplashAgent", "获取订单信息失败:" + paramString);
		this.agent.handler.sendMessage(this.agent.handler.obtainMessage(0, 1,
				0, str));
	}

	public final void onSuccess(Object obj) {
		GetOrderMessageResponse orderResponse = (GetOrderMessageResponse) obj;
		this.agent.orderInfo = orderResponse;
		Logger.debug("SplashAgent", "获取订单信息成功:" + orderResponse.toString());
		VerifyCardParams localBankCardAuth = VerifyCardParams
				.parse(orderResponse.knownBankCardCheckList);
		// Cleared after parsing, so the stored response no longer holds the check list; later
		// steps must use localBankCardAuth.
		orderResponse.knownBankCardCheckList = null;
		if (StringUtils.isNotEmpty(orderResponse.bindId)) {
			Logger.debug("SplashAgent", "绑卡ID:" + orderResponse.bindId);
			// When SMS verification is needed, payment waits on the dialog: confirm calls startPay
			// and cancel posts a cancellation.
			if (localBankCardAuth.needSmsVerify) {
				Logger.debug("SplashAgent", "需要短信认证:");
				// Shows the last four card digits and the amount divided by 100; for example, an
				// amount of 1234 gives 12.34. cardNo needs at least four characters, or substring
				// throws.
				String str = String.format(
						"确认使用尾号为%s的银行卡支付  %2.2f 元?",
						new Object[] {
								localBankCardAuth.cardNo.substring(localBankCardAuth.cardNo.length() - 4),
								Float.valueOf(orderResponse.amount.intValue() / 100.0F) });
				// The dialog is not cancelable, so the user must press one of its two buttons; the
				// negative button is the confirm.
				new AlertDialog.Builder(agent.activity).setTitle("一键支付确认提示")
						.setMessage(str).setCancelable(false)
						.setNegativeButton("确定", new ConfirmDialogListener(this,
								orderResponse, localBankCardAuth))
						.setNeutralButton("取消", new CancelDialogListener(this))
						.show();
				return;
			}
			this.agent.startPay(orderResponse, localBankCardAuth);
			return;
		}
		Logger.debug("SplashAgent", "未绑卡，进入绑卡支付");
		Message localMessage = new Message();
		localMessage.what = 1;
		this.agent.handler.sendMessage(localMessage);
	}
}
