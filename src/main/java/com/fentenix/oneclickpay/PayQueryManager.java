/*
 * Starts pay-result queries for the call-waiting screen, and orderId must be set before either
 * method is called. startQuery posts a what 0 progress message and pays through PayResultQuery.
 * startOrderQuery posts what 1 and only queries the result, so CallWaitingHandler tells the two
 * flows apart by what.
 */
package com.fentenix.oneclickpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.fentenix.fastpay.task.payquery.PayResultQuery;

public final class PayQueryManager {
	public String orderId;
	Handler handler;
	private Context context;
	
	public PayQueryManager(Context context, Handler handler){
		this.handler = handler;
		this.context = context;
	}
	public final void startQuery(Activity activity) {
		handler.sendMessage(handler.obtainMessage(0,2,0));
		
		new PayResultQuery(activity,orderId).pay(new PayQueryManagerCallback(this));
	}

	
	public final void startOrderQuery(Activity activity) {
		handler.sendMessage(handler.obtainMessage(1,2,0));
		new PayResultQuery(activity,orderId).queryPayResult(new QueryStatusCallback(this));
	}
}
