/*
 * Runs one UnionPay payment. startPay places the order through ChannelPay, and on success stores
 * the order id and launches the UnionPay plugin with the order's payInfo. On failure it builds a
 * one-button dialog whose button sends a what=9999 PayResultMessage with code 10032 to
 * resultHandler. No result message is sent from the success path in this class.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.unionpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultMessage;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayState;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.ui.dialog.CustomDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public final class UnionPayPlugin {
	
	/**
	 * Passed unchanged as the mode argument to UPPayAssistEx.startPayByJAR.
	 */
	String payMode = "00";
	/**
	 * Static and public, so it holds the order id of the most recent successful order for the
	 * whole process, across instances.
	 */
	public static String lastOrderId = "";
	Activity activity;
	boolean testMode;// 是否测试模拟模式
	private String subject; // 商品名称
	String orderId; // 订单ID
	private String payToken;
	int payChannel;// 支付渠道，专门在确认下单时使用
	int bizType;
	Handler resultHandler;
	
	public UnionPayPlugin(Activity activity, String payToken, boolean testMode, int payChannel, String orderId, String subject, int bizType, Handler resultHandler){
			this.activity = activity;
			this.testMode = testMode;
			this.subject = subject;
			this.orderId = orderId;
			this.payChannel = payChannel;
			this.payToken = payToken;
			this.bizType = bizType;
			this.resultHandler = resultHandler;
	}
	
	public final void startPay(){
		OrderRequest request = new OrderRequest();
		request.orderId = this.orderId;
		// subject and customData are sent only outside test mode; orderId is set either way.
		if(!testMode){
			request.orderId = this.orderId;
			request.subject = this.subject;
			request.customData = ChannelPay.customData;
		}
		request.channel = payChannel;
		request.payToken = payToken;
		request.payChannel = payChannel;
		request.payType = bizType;
		new ChannelPay().startPay(activity, testMode, request, new PayCallback() {
			
			@Override
			public void onPayFinished(BaseResponse obj) {
				OrderResponse result = (OrderResponse)obj;
				// A null response is turned into retCode -99, which takes the network-failure
				// branch.
				if (result == null) {
					result = new OrderResponse();
					result.setRetCode(-99);
				}
				final OrderResponse orderResult = result;
				if (result.getRetCode() == 0) {
					if(result.getRetCode() == 0){
						ReportTracker.report("22102", null);
						lastOrderId = result.orderId;
						PayState.resultText = result.orderId;
						// payChannel and testMode are written into shared static PayState fields
						// before the plugin is launched.
						PayState.amount = payChannel;
						PayState.isRecharge = testMode;
				    	// result.payInfo is handed to the UnionPay plugin together with payMode.
				    	UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, result.payInfo, payMode);
					}else{
						Toast.makeText(activity, "下单失败！", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The codes -2, -1 and the made-up -99 show a fixed network message, while 217
					// shows the server's own message. Every other failure shows result.message, or
					// a string resource when it is empty.
					if (result.getRetCode() == -2 
							|| result.getRetCode() == -1
							|| result.getRetCode() == -99
							|| result.getRetCode() == 217) {
						String dialogMsg = "网络连接失败，请检查网络！";
						if(result.getRetCode() == 217){
							dialogMsg = result.message;
						}
						new CustomDialog.Builder(activity).setTitle("提示")
								.setMessage(dialogMsg)
								.setCancelable(false)
								.setNeutralButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Message msg = Message.obtain();
										msg.what = 9999;
										PayResultMessage resultMsg = new PayResultMessage();
										resultMsg.needQuery = true;
										resultMsg.isNoCalc = testMode;
										resultMsg.payType = bizType;
										// transId comes from the failed order response, so it is
										// null for a made-up -99 response. requestTransId is the
										// caller's orderId.
										resultMsg.transId = orderResult.orderId;
										resultMsg.requestTransId = orderId;
										// Both failure branches report 10032 with needQuery set,
										// whatever the retCode was.
										resultMsg.code = 10032;
										resultMsg.payType = bizType;
										msg.obj = resultMsg;
										resultHandler.dispatchMessage(msg);
									}
								}).create();
					} else {
						if (TextUtils.isEmpty(result.message)) {
							result.message = StringResources.getInstance(activity).getString("pay_network_unconnent");
						}
						new CustomDialog.Builder(activity).setTitle("提示")
								.setMessage(result.message)
								.setCancelable(false)
								.setNeutralButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Message msg = Message.obtain();
										msg.what = 9999;
										PayResultMessage resultMsg = new PayResultMessage();
										resultMsg.needQuery = true;
										resultMsg.isNoCalc = testMode;
										resultMsg.payType = bizType;
										resultMsg.transId = orderResult.orderId;
										resultMsg.requestTransId = orderId;
										resultMsg.code = 10032;
										resultMsg.payType = bizType;
										msg.obj = resultMsg;
										resultHandler.dispatchMessage(msg);
									}
								}).create();
					}
				}
			}
		});
	}
}
