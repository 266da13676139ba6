/*
 * Starts the card-number lookup: it posts a progress message to the handler, then fetches items
 * for the card and hands this sender and the card id to OrderCallback. InputCardHandler forwards
 * the public payOrder, payParams and cardNo fields to the next screen.
 */
package com.fentenix.oneclickpay;

import android.content.Context;
import android.os.Handler;

import com.fentenix.fastpay.protocol.request.GetItemsMessageRequest;
import com.fentenix.fastpay.response.GetItemsMessageResponse;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.task.command.ItemsTask;

public final class OneClickRequestSender {
	public GetOrderMessageResponse payOrder;
	public GetItemsMessageResponse payParams;
	public String cardNo;
	Handler handler;
	private Context context;
	public OneClickRequestSender(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}
	
	public final void sendOneClickRequest(String cardId) {
		GetItemsMessageRequest orderRequest = new GetItemsMessageRequest(cardId);
		handler.sendMessage(handler.obtainMessage(0, 2, 0));
		ItemsTask.fetchItems(context, "http://payment.example:9988/one_click_pay", orderRequest, new OrderCallback(this,cardId));
	}

}
