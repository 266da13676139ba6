/*
 * Card-binding pay task. prepare splits the order's card check lists, submit sends the bind
 * request, and queryPayResult polls the outcome afterwards. Progress and results reach the
 * caller's handler as messages: what 2 for the bind step and what 3 for the query, with arg1 2
 * marking that a step has started.
 */
package com.fentenix.oneclickpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fentenix.fastpay.protocol.request.PayMessageRequest;
import com.fentenix.fastpay.task.command.PayTask;
import com.fentenix.fastpay.task.pay.model.FastPayItems;
import com.fentenix.fastpay.task.payquery.PayResultQuery;

import java.util.ArrayList;

public final class CardBindTask extends BasePayTask {

	public CardBindTask(Context ctx, Handler handler) {
		super(ctx, handler);
	}

	public final void queryPayResult(Activity activity) {
		handler.sendMessage(handler.obtainMessage(3, 2, 0));

		// orderInfo must already be set, since its orderId is read here without a null check.
		PayResultQuery query = new PayResultQuery(activity, orderInfo.orderId);
		query.queryPayResult(new BindTaskCallback(this));
	}

	@Override
	public final void prepare() {
		paymentTask = FastPayItems.parse(payInfo.knownBankCardCheckList);
		items = payInfo.unknownBankCardCheckList;
	}

	@Override
	public final boolean submit(ArrayList bankCardCheckList) {
		PayMessageRequest req = new PayMessageRequest();
		req.bankCardCheckList = bankCardCheckList;

		handler.sendMessage(handler.obtainMessage(2, 2, 0));

		PayTask.requestPay(context, "http://gateway.example:9988/one_click_pay", req,
				new BindResponseCallback(this));
		// Always returns true; the real outcome arrives later on the handler through
		// BindResponseCallback.
		return true;
	}

}
