/*
 * Turns the result of a card-payment order into a PayResultMessage with what 9999 and hands it to
 * the Handler given at construction. A null response is treated as code -99. Code 0 is dispatched
 * at once as 1001. Codes -2, -1, -99 and 217 lead to 10032, and any other code leads to 1002, each
 * dispatched only from a dialog button's listener. Every path first stores the response's transId
 * in the shared PayState.resultText.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.ui.dialog.CustomDialog;

/**
 * PluginHandler.startCardPay builds one per card order, passing the same OrderRequest it submits,
 * so the request and settings are copied into the dispatched message.
 */
final class PayResultCallback implements PayCallback {
	/**
	 * Copied to PayResultMessage.isNoCalc; true means the caller's amount was charged instead of
	 * one computed from price info.
	 */
	final boolean useGivenAmount;
	final int payType;
	final OrderRequest request;
	final Handler handler;
	final Activity activity;

	PayResultCallback(boolean useGivenAmount, int payType, OrderRequest request, Handler handler,
			Activity act) {
		this.useGivenAmount = useGivenAmount;
		this.payType = payType;
		this.request = request;
		this.handler = handler;
		this.activity = act;
	}

	@Override
	public void onPayFinished(final BaseResponse result2) {
		// A null result passes the cast and is replaced below, so later steps never see null.
		OrderResponse response = (OrderResponse) result2;
		if (response == null) {
			response = new OrderResponse();
			// Substituting -99 sends a missing response down the same path as -2 and -1, ending as
			// code 10032.
			response.setCode(-99);
		}
		final OrderResponse result = response;

		if (result.getCode() == 0) { // 支付成功
			PayResultMessage resultObj = null;
			Message message = Message.obtain();
			PayState.resultText = result.transId;
			// 9999 is the only what value that the Handler built in PluginHandler.startPay acts
			// on.
			message.what = 9999;

			PayResultMessage payResult = new PayResultMessage();
			// needQuery only matters for code 1001: it makes notifyPayResult ask PayResultQuerier
			// for the final state.
			payResult.needQuery = true;
			payResult.isNoCalc = useGivenAmount;
			payResult.payType = payType;
			payResult.transId = result.transId;
			// transId comes from the response and requestTransId from the submitted request, so
			// the receiver gets both ids.
			payResult.requestTransId = request.transId;
			payResult.code = 1001;
			payResult.payType = payType;
			resultObj = payResult;
			message.obj = resultObj;
			// dispatchMessage runs handleMessage synchronously on this thread, so notifyPayResult
			// finishes before onPayFinished returns.
			handler.dispatchMessage(message);
		} else if (result.getCode() == -2 || result.getCode() == -1 || result.getCode() == -99
				|| result.getCode() == 217) {
			String text = "";
			// Only code 217 shows the message text from the response.
			if (result.getCode() == 217) {
				text = result.message;
			} else {
				text = "";
			}
			new CustomDialog.Builder(activity)
					.setTitle("")
					.setMessage(text)
					.setCancelable(false)
					.setNeutralButton(
							"",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(android.content.DialogInterface dialog,
										int arg1) {
									// Nothing is dispatched for these codes until the user presses
									// the button.
									dialog.dismiss();
									PayResultMessage resultObj = null;
									Message message = Message.obtain();
									PayState.resultText = result.transId;
									message.what = 9999;

									PayResultMessage payResult = new PayResultMessage();
									payResult.needQuery = true;
									payResult.isNoCalc = useGivenAmount;
									payResult.payType = payType;
									payResult.transId = result.transId;
									payResult.requestTransId = request.transId;
									// notifyPayResult passes 10032 straight to the listener, and
									// when isNoCalc is false it keeps this transId in
									// ChannelPay.customData.
									payResult.code = 10032;
									payResult.payType = payType;
									resultObj = payResult;
									message.obj = resultObj;
									handler.dispatchMessage(message);
								}
							}).create();
		} else {
			// 显示错误信息窗口
			new CustomDialog.Builder(activity)
					.setTitle("")
					.setMessage(result.message)
					.setCancelable(false)
					.setNeutralButton(
							"",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(android.content.DialogInterface dialog,
										int which) {
									dialog.dismiss();
									PayResultMessage resultObj = null;
									Message message = Message.obtain();
									PayState.resultText = result.transId;
									message.what = 9999;

									PayResultMessage payResult = new PayResultMessage();
									payResult.needQuery = true;
									payResult.isNoCalc = useGivenAmount;
									payResult.payType = payType;
									payResult.transId = result.transId;
									payResult.requestTransId = request.transId;
									// Code 1002 is handled like 10032 in notifyPayResult: passed
									// through with balance 0, and the transId is kept in
									// ChannelPay.customData when isNoCalc is false.
									payResult.code = 1002;
									payResult.payType = payType;
									resultObj = payResult;
									message.obj = resultObj;
									handler.dispatchMessage(message);
								}
							}).create();
		}
	}
}
