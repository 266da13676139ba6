/*
 * Pay task for one-click payment. prepare splits the item response into card check lists. submit
 * posts a progress message and sends the chosen cards in a pay request, and PayRequestCallback
 * reports its outcome to the same handler.
 */
package com.fentenix.oneclickpay;

import android.content.Context;
import android.os.Handler;

import com.fentenix.fastpay.protocol.request.PayMessageRequest;
import com.fentenix.fastpay.task.command.PayTask;
import com.fentenix.fastpay.task.pay.model.FastPayItems;

import java.util.ArrayList;

public final class OneClickPayTask extends BasePayTask {
	public OneClickPayTask(Context context, Handler handler) {
		super(context, handler);
	}
	@Override
	public final void prepare() {
		// payInfo must be set before prepare runs, or this dereference fails.
		this.paymentTask = FastPayItems.parse(payInfo.knownBankCardCheckList);
		this.items = payInfo.unknownBankCardCheckList;
	}

	@Override
	public final boolean submit(ArrayList cardList) {
		PayMessageRequest localPayMessageRequest = new PayMessageRequest();
		localPayMessageRequest.bankCardCheckList = cardList;
		// What 0 with arg1 2 makes the handler show its progress dialog before the request starts.
		// submit always returns true, whatever the request's outcome.
		handler.sendMessage(handler.obtainMessage(0, 2,0));
		PayTask.requestPay(context, "http://payment.example:9988/one_click_pay",localPayMessageRequest, new PayRequestCallback(this));
		return true;
	}
}
