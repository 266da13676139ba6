/*
 * Base for payment tasks: it holds the handler that receives progress and result messages, the
 * context, the order and item responses, and the card data, plus hook methods that subclasses
 * override.
 */
package com.fentenix.oneclickpay;

import android.content.Context;
import android.os.Handler;

import com.fentenix.fastpay.response.GetItemsMessageResponse;
import com.fentenix.fastpay.response.GetOrderMessageResponse;
import com.fentenix.fastpay.task.pay.model.FastPayItems;

import java.util.ArrayList;

public class BasePayTask {
	protected Handler handler;
	protected Context context;
	public FastPayItems paymentTask;
	public GetOrderMessageResponse orderInfo;
	public GetItemsMessageResponse payInfo;
	public String[] items;
	public String cardNo;

	public BasePayTask(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
	}

	protected void prepare() {

	}

	/**
	 * The default does nothing and returns false; OneClickPayTask overrides it to start a request
	 * and return true.
	 */
	protected boolean submit(ArrayList cardList) {
		return false;
	}

	protected void sendSmsCode(String phone) {
	}
}
