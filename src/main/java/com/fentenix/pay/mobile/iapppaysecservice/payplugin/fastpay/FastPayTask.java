/*
 * Places a quick-pay order through ChannelPay. When the reply code is 0, it hands the reply's
 * payParam to PayUtil, tagged with the ReportTracker session id as group id. PayUtil's success,
 * failure and cancel callbacks, and the OK button of each error dialog, each dispatch one what
 * 9999 message with a PayResultMessage to the caller's handler. Every message carries the reply's
 * orderId as transId and the caller's orderId as requestTransId. The code is 1001 on success, 1003
 * on cancel and 10032 otherwise.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.fastpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.oneclickpay.IPayCallBack;
import com.fentenix.oneclickpay.PayUtil;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultMessage;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.ui.dialog.CustomDialog;

/**
 * 快捷支付任务
 */
public final class FastPayTask{
	
	Activity activity;
	
	private String loginId; //用户的 loginid
	boolean useBoundCard; //是否是绑定的快捷
	/**
	 * Caller's order number: it is sent as tradeNo and returned as requestTransId.
	 */
	String orderId;
	private int amount;
	private String userAccount;
	private String bindId;
	int payChannel; //一级通道
	/**
	 * Gets each result through dispatchMessage, which runs its handleMessage synchronously on the
	 * calling thread.
	 */
	Handler handler;
	
	/**
	 * 快捷支付
	 * @param useBoundCard 是否绑定快捷支付
	 * @param userAccount 用户账户
	 * @param amount 金额
	 * @param orderId 订单号
	 * @param loginId 用户loginid
	 * @param payChannel 通道
	 */
	public FastPayTask(Activity activity, boolean useBoundCard, String userAccount, int amount, String orderId,
			String loginId, int payChannel, String bindId, Handler handler){
		this.activity = activity;
		this.useBoundCard = useBoundCard;
		this.loginId = loginId;
		this.orderId = orderId;
		this.amount = amount;
		this.userAccount = userAccount;
		this.payChannel = payChannel;
		this.bindId = bindId;
		this.handler = handler;
	}
	
	/**
	 * 点击支付
	 */
	public void pay(){
		DebugLogger.log("Entry fastpay");
		OrderRequest order = new OrderRequest();
		order.tradeNo = orderId;
		
		// Only unbound payments send loginId; tradeNo is set either way.
		if( !useBoundCard ){
			order.tradeNo = orderId;
			order.loginId = loginId;
		}
		order.amount = amount;
		order.description = (userAccount);
		order.realAmount = amount;
		order.payType = payChannel;
		
		// bindId is attached only when non-empty, so both null and "" leave order.bindId unset.
		if( !TextUtils.isEmpty(bindId) ){
			DebugLogger.log("fastpay_bindID" + bindId);
			order.bindId = (bindId);
		}
		
		//发起支付
		new ChannelPay().startPay(activity, useBoundCard, order, new PayCallback(){
			@Override
			public void onPayFinished(BaseResponse data) {
				//返回数据
				OrderResponse received = (OrderResponse)data;
				
				// A null reply is treated as code -99, which routes it to the network-failure
				// dialog.
				if (received == null) {
					//网络无故失败
					received = new OrderResponse();
					received.setCode(-99); //表示从客户端返回的
				}
				final OrderResponse response = received;
				
				if( response.getCode() == 0 ){
					//直接调用
					PayUtil payAction = new PayUtil();
					payAction.setGroupID(ReportTracker.getSessionId());
					// payParam from the order reply is passed to PayUtil unchanged; only its three
					// callbacks produce a result.
					payAction.pay(activity, response.payParam , new IPayCallBack(){
						@Override
						public void paysucess() {
							DebugLogger.log("一键支付成功");
							Message message = Message.obtain();
							    message.what = 9999;
							PayResultMessage msg = new PayResultMessage();
								msg.needQuery = true;
								msg.isNoCalc = useBoundCard;
								msg.payType = payChannel;
								msg.transId = response.orderId;
								msg.requestTransId = orderId ;
								msg.code = 1001;
								msg.payType = payChannel;
							    message.obj = msg;
							    handler.dispatchMessage(message);
						}

						@Override
						public void payfailed(int reason, String error) {
							DebugLogger.log("一键支付失败");
							Message message = Message.obtain();
							    message.what = 9999;
							PayResultMessage msg = new PayResultMessage();
							    msg.needQuery = true;
							    msg.isNoCalc = useBoundCard;
								msg.payType = payChannel;
								msg.transId = response.orderId;
								msg.requestTransId = orderId ;
								msg.code = 10032;
								msg.payType = payChannel;
							    message.obj = msg;
							    handler.dispatchMessage(message);
						}

						@Override
						public void paycancel() {
							DebugLogger.log("一键支付取消");
							// Cancel reports event 22513 and sends code 1003, which is kept apart
							// from the 10032 failure code.
							ReportTracker.report("22513", null);
							Message message = Message.obtain();
							    message.what = 9999;
							PayResultMessage msg = new PayResultMessage();
								msg.needQuery = true;
								msg.isNoCalc = useBoundCard;
								msg.payType = payChannel;
								msg.transId = response.orderId;
								msg.requestTransId = orderId ;
								msg.code = 1003;
								msg.payType = payChannel;
							    message.obj = msg;
							    handler.dispatchMessage(message);
						}
					});
				} else if( response.getCode() == -2 || response.getCode() == -1 || response.getCode() == -99 || response.getCode() == 217 //网络问题
						   ) {
					String netUnconnentHint;
					
					// Code 217 shows the server's own message, while -2, -1 and -99 show a fixed
					// network hint.
					if( response.getCode() == 217 ) {
						netUnconnentHint = response.message;
					} else {
						netUnconnentHint = ("网络连接失败，请检查网络！");
					}
					
					new CustomDialog.Builder(activity).setTitle("提示")
					.setMessage(netUnconnentHint)
					.setCancelable(false).setNeutralButton("确定", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									Message message = Message.obtain();
										message.what = 9999;
									PayResultMessage msg = new PayResultMessage();
										msg.needQuery = true;
										msg.isNoCalc = useBoundCard;
										msg.payType = payChannel;
										msg.transId = response.orderId;
										msg.requestTransId = orderId ;
										msg.code = 10032;
										msg.payType = payChannel;
									    message.obj = msg;
									handler.dispatchMessage(message);
								}
							}).create();
				} else {
					// Other non-zero codes show the server message, or a local fallback string
					// when it is empty. Both dialog paths send 10032 only after OK is pressed.
					if (TextUtils.isEmpty(response.message)) {
						StringResources.getInstance(activity);
						response.message = (StringResources.getString("pay_network_unconnent"));
					}
					
					new CustomDialog.Builder(activity).setTitle("提示")
					.setMessage(response.message)
					.setCancelable(false).setNeutralButton("确定", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									Message message = Message.obtain();
									message.what = 9999;
									PayResultMessage msg = new PayResultMessage();
										msg.needQuery = true;
										msg.isNoCalc = useBoundCard;
										msg.payType = payChannel;
										msg.transId = response.orderId;
										msg.requestTransId = orderId ;
										msg.code = 10032;
										msg.payType = payChannel;
										message.obj = msg;
									handler.dispatchMessage(message);
								}
							}).create();
				}
			}
		});
}
}
