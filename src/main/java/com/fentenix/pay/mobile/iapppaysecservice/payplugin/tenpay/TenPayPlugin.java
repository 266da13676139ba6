/*
 * Runs one Tenpay payment. startPay checks the install precondition and calls requestPayment.
 * requestPayment places the order through ChannelPay, then opens either the WAP web dialog
 * (payType 21) or the installed service SDK. Results come back through two routes. The SDK posts
 * its JSON reply to messageHandler, and the web dialog calls dialogListener. Order failures reach
 * messageHandler as a what=1004 message once the error dialog's button is pressed. Each of these
 * paths dismisses the web dialog if it is showing. It then converts the outcome into a what=9999
 * PayResultMessage that is passed to resultHandler.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.tenpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayConfig;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultMessage;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayState;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.CustomDialog;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class TenPayPlugin {

	
	Activity activity;
	 
	
	/**
	 * When true, the order request carries only orderId, token, channel and payType, and every
	 * result message sets isNoCalc.
	 */
	private boolean testMode;// 是否测试模拟模式
	private String subject; // 商品名称
	private String orderId; // 订单ID
	private String payToken;
	/**
	 * Sent as both request.channel and request.payChannel.
	 */
	private int channel;// 支付渠道，专门在确认下单时使用
	/**
	 * Decides the payment route: 9 requires the installed Tenpay service, 21 uses the WAP web
	 * dialog, and any other value uses the service SDK without the install check. It is copied
	 * into every PayResultMessage.
	 */
	int payType;
	TenpayServiceHelper serviceHelper;//财付通服务助手
	/**
	 * Every final outcome goes here through dispatchMessage, which runs its handleMessage at once
	 * on the calling thread instead of queuing the message.
	 */
	private Handler resultHandler;
	
	/**
	 * Set only after a successful order. Results from a failed order therefore carry a null
	 * transId.
	 */
	String tenpayOrderId;// 财付通手机版的订单号
	/**
	 * Created only for payType 21, so every path null-checks it before dismissing.
	 */
	TenPayWebViewDialog webDialog;// 声明一个财付通手机网页支付的dialog
	
	/**
	 * Only stores the arguments and builds the service helper; no order is placed until startPay.
	 */
	public TenPayPlugin(Activity activity, String payToken, boolean testMode, int channel, String orderId, String subject, int payType, Handler resultHandler) {
		this.activity = activity;
		this.testMode = testMode;
		this.subject = subject;
		this.orderId = orderId;
		this.channel = channel;
		this.payToken = payToken;
		this.payType = payType;
		this.resultHandler = resultHandler;
		this.serviceHelper = new TenpayServiceHelper(activity);
	}
	
	
	/**
	 * Places the order and, in the callback, either launches payment or turns the failure into a
	 * 1004 message for messageHandler.
	 */
	private void requestPayment() {
		
		OrderRequest request = new OrderRequest();
		request.orderId = this.orderId;
		// subject and customData are sent only outside test mode; orderId is set either way.
		if (!testMode) {
			request.orderId = this.orderId;
			request.subject = this.subject;
			request.customData = ChannelPay.customData;
		}
		request.channel = channel;
		request.payToken = payToken;
		request.payChannel = channel;
		request.payType = payType;
		
		new ChannelPay().startPay(activity, testMode, request,
				new PayCallback() {
					@Override
					public void onPayFinished(BaseResponse obj) {
						OrderResponse result = (OrderResponse)obj;
						
						// A null response is turned into retCode -99, so it takes the
						// network-failure branch below.
						if (result == null) {
							result = new OrderResponse();
							result.setRetCode(-99);
						}
						// A final copy for the button listeners, which post its retCode after the
						// user presses the button.
						final OrderResponse orderResult = result;
						// 下单成功
						if (result.getRetCode() == 0) {

							// Kept so that later result messages carry the channel order id;
							// PayState.resultText is shared static state also set here.
							tenpayOrderId = result.orderId;
							PayState.resultText = result.orderId;
							DebugLogger.log("tenPayHandler", "handler()", "Entry tenpay ");
							// 获得request_serial, 传递对应的token参数给财付通的sdk去获取对应的反馈对象
							String tokenId = result.payInfo;
							DebugLogger.log("call TenPay Plugin");
							ReportTracker.report("22401", null);
							// 支付请求的请求参数
							HashMap<String, String> params = new HashMap<String, String>();
							// The order response's payInfo is the token used by both the SDK call
							// and the WAP page URL.
							params.put("token_id", tokenId);
							String tenPayBargainorId = PayConfig.getInstance(activity).getTenPayBargainorId();
							DebugLogger.log("tenPayBargainorId: " + tenPayBargainorId);
							
							// Without a bargainor id the flow stops here. An error dialog is built
							// and no result message ever reaches resultHandler.
							if (TextUtils.isEmpty(tenPayBargainorId)) {
								showErrorDialog(StringResources.getInstance(activity).getString("pay_tenpay_err_data"));
								return;
							}
							params.put("bargainor_id", tenPayBargainorId);
							params.put("caller", activity.getPackageName());
							// With payType 21 the outcome arrives through dialogListener.
							// Otherwise the service helper gets messageHandler and the code 100,
							// which is the case below that parses a JSON reply.
							if (payType == 21) {
								//tenpay wap sdk pay. 
								ReportTracker.report("22403", null);
								webDialog = new TenPayWebViewDialog(activity, "https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id=" + tokenId);
								webDialog.setCanceledOnTouchOutside(false);
								webDialog.setListener(dialogListener);
								// The configured callback prefix tells the dialog which navigation
								// ends the payment.
								webDialog.setReturnUrlPrefix(PayConfig.getInstance(activity).getTenPayWapCallbackUrl());
								webDialog.show();
				            } else {
				            	ReportTracker.report("22402", null);
				            	//手机版sdk pay.
				            	serviceHelper.pay(params, messageHandler, 100);
				            }
						}else {
							// The codes -2 and -1, and the -99 made for a null response, get a
							// fixed network message. Other failures show the server message, or a
							// string resource when it is empty. Both buttons post what=1004 with
							// the retCode, so messageHandler maps it to a final code.
							if (result.getRetCode() == -2 
									|| result.getRetCode() == -1
									|| result.getRetCode() == -99) {
								HashMap<String, String> hashmap = new HashMap<String, String>();
								// The retCode is reported as text, for example -2 becomes "-2".
								// The other branch reports "msg:" followed by the message.
								hashmap.put("retcode", result.getRetCode()+"");
								ReportTracker.report("22406", hashmap);
								new CustomDialog.Builder(activity).setTitle("提示")
								.setMessage("网络连接失败，请检查网络！")
								.setCancelable(false)
								.setNeutralButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The retCode is autoboxed into obj, and case 1004 casts
										// it back to Integer.
										Message msg = new Message();
										msg.what = 1004;
										msg.obj = orderResult.getRetCode();
										messageHandler.sendMessage(msg);
									}
								}).create();
							} else {
								if (TextUtils.isEmpty(result.message)) {
									result.message = StringResources.getInstance(activity).getString("pay_network_unconnent");
								}
								HashMap<String, String> hashmap = new HashMap<String, String>();
								hashmap.put("retcode", "msg:"+result.message);
								ReportTracker.report("22406", hashmap);
								new CustomDialog.Builder(activity).setTitle("提示")
								.setMessage(result.message)
								.setCancelable(false)
								.setNeutralButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Message msg = new Message();
										msg.what = 1004;
										msg.obj = orderResult.getRetCode();
										messageHandler.sendMessage(msg);
									}
								}).create();
							}
						}
					}
				});
	}

	/**
	 * 财付通支付结果处理
	 */

	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Case 100 holds the JSON reply from the service SDK, and case 1004 holds an order
			// failure from requestPayment. Any other what value is ignored.
			switch (msg.what) {
			case 100:
				String result = (String) msg.obj;
				String statusCode = "";
				String info = "";
				String tenPayResult = null;

				// getString throws if a key is missing, so statusCode, info and result must all be
				// present. Any JSONException, including text that does not parse, reports code
				// 1002 and leaves the switch.
				try {
					JSONObject obj = new JSONObject(result);
					
					statusCode = obj.getString("statusCode");
					info = obj.getString("info");
					tenPayResult = obj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
					if(TenPayPlugin.this.webDialog != null
            				&& TenPayPlugin.this.webDialog.isShowing()){
            					TenPayPlugin.this.webDialog.dismiss();
            			}
					Message payResultMsg = Message.obtain();
					payResultMsg.what = 9999;
	    			PayResultMessage resultMsg = new PayResultMessage();
	    			// needQuery is set true on every result path in this class, whatever the code.
	    			resultMsg.needQuery = true;
	    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
	    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
	    			resultMsg.code = 1002;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			payResultMsg.obj = resultMsg;
	    			resultHandler.dispatchMessage(payResultMsg);
					break;
				}
				
				DebugLogger.log("ret = statusCode = " + statusCode
						+ ", info = " + info
						+ ", result = " + tenPayResult);
				// statusCode maps as follows: "0" gives 1001, "66200003" gives 1003, any other
				// non-empty code gives 1003 plus an error dialog showing info, and "" gives 1002.
				// For example, {"statusCode":"12","info":"x","result":""} takes the third branch.
				if ("0".equals(statusCode)) {
					ReportTracker.report("22404", null);
					DebugLogger.log("TenPay pay finish and start query PayResult");
					
					if (TenPayPlugin.this.webDialog != null
	        				&& TenPayPlugin.this.webDialog.isShowing()) {
	        			TenPayPlugin.this.webDialog.dismiss();
	        		}
	        		Message payResultMsg = Message.obtain();
	    			payResultMsg.what = 9999;
	    			PayResultMessage resultMsg = new PayResultMessage();
	    			resultMsg.needQuery = true;
	    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
	    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
	    			resultMsg.code = 1001;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			payResultMsg.obj = resultMsg;
	    			resultHandler.dispatchMessage(payResultMsg);
				} else if("66200003".equals(statusCode)){
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("retcode", statusCode);
					ReportTracker.report("22406", hashmap);
					if(TenPayPlugin.this.webDialog != null
            				&& TenPayPlugin.this.webDialog.isShowing()){
            					TenPayPlugin.this.webDialog.dismiss();
            			}
					Message payResultMsg = Message.obtain();
					payResultMsg.what = 9999;
	    			PayResultMessage resultMsg = new PayResultMessage();
	    			resultMsg.needQuery = true;
	    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
	    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
	    			resultMsg.code = 1003;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			payResultMsg.obj = resultMsg;
	    			resultHandler.dispatchMessage(payResultMsg);
				} else if (!"66200003".equals(statusCode)
						&& !TextUtils.isEmpty(statusCode)) {
					ReportTracker.report("22407", null);
					// The error dialog is built before the web dialog is dismissed and the result
					// is dispatched.
					showErrorDialog(info);
					if(TenPayPlugin.this.webDialog != null
            				&& TenPayPlugin.this.webDialog.isShowing()){
            					TenPayPlugin.this.webDialog.dismiss();
            			}
					Message payResultMsg = Message.obtain();
					payResultMsg.what = 9999;
	    			PayResultMessage resultMsg = new PayResultMessage();
	    			resultMsg.needQuery = true;
	    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
	    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
	    			resultMsg.code = 1003;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			payResultMsg.obj = resultMsg;
	    			resultHandler.dispatchMessage(payResultMsg);
				} else {
					HashMap<String, String> hashmap = new HashMap<String, String>();
					hashmap.put("retcode", statusCode);
					ReportTracker.report("22406", hashmap);
					if(TenPayPlugin.this.webDialog != null
            				&& TenPayPlugin.this.webDialog.isShowing()){
            					TenPayPlugin.this.webDialog.dismiss();
            			}
					Message payResultMsg = Message.obtain();
					payResultMsg.what = 9999;
	    			PayResultMessage resultMsg = new PayResultMessage();
	    			resultMsg.needQuery = true;
	    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
	    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
	    			resultMsg.code = 1002;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			payResultMsg.obj = resultMsg;
	    			resultHandler.dispatchMessage(payResultMsg);
				}
				break;
			case 1004:
				// The codes -2, -1, -99, 10032 and 217 all report 10032, and any other failed
				// retCode reports 1002. The cast relies on obj being an Integer, which is true for
				// the 1004 messages posted by requestPayment.
				if (((Integer) msg.obj).intValue() == -2 ||((Integer) msg.obj).intValue() == -1
						||((Integer) msg.obj).intValue() == -99
						|| ((Integer) msg.obj).intValue() == 10032
						|| ((Integer) msg.obj).intValue() == 217) {
					if(TenPayPlugin.this.webDialog != null
            				&& TenPayPlugin.this.webDialog.isShowing()){
            					TenPayPlugin.this.webDialog.dismiss();
            			}
					Message payResultMsg = Message.obtain();
					payResultMsg.what = 9999;
	    			PayResultMessage resultMsg = new PayResultMessage();
	    			resultMsg.needQuery = true;
	    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
	    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
	    			resultMsg.code = 10032;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			payResultMsg.obj = resultMsg;
	    			resultHandler.dispatchMessage(payResultMsg);
				} else {
					if(TenPayPlugin.this.webDialog != null
            				&& TenPayPlugin.this.webDialog.isShowing()){
            					TenPayPlugin.this.webDialog.dismiss();
            			}
					Message payResultMsg = Message.obtain();
					payResultMsg.what = 9999;
	    			PayResultMessage resultMsg = new PayResultMessage();
	    			resultMsg.needQuery = true;
	    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
	    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
	    			resultMsg.code = 1002;
	    			resultMsg.payType = TenPayPlugin.this.payType;
	    			payResultMsg.obj = resultMsg;
	    			resultHandler.dispatchMessage(payResultMsg);
				}
				break;
			}
		}

	};

	/** Listener for the Tenpay WAP web dialog. **/
	TenPayWebViewDialog.Listener dialogListener = new TenPayWebViewDialog.Listener() {

		// Called when the WAP return URL contains pay_result=0, and reports 1001 like SDK status
		// "0".
		@Override
		public void onSuccess() {

			ReportTracker.report("22404", null);
			if(TenPayPlugin.this.webDialog != null
    				&& TenPayPlugin.this.webDialog.isShowing()){
    					TenPayPlugin.this.webDialog.dismiss();
    			}
			Message payResultMsg = Message.obtain();
			payResultMsg.what = 9999;
			PayResultMessage resultMsg = new PayResultMessage();
			resultMsg.needQuery = true;
			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
			resultMsg.payType = TenPayPlugin.this.payType;
			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
			resultMsg.code = 1001;
			resultMsg.payType = TenPayPlugin.this.payType;
			payResultMsg.obj = resultMsg;
			resultHandler.dispatchMessage(payResultMsg);
		}

		// Called on a web view load error; the description goes into the report map, and the
		// result is 1002.
		@Override
		public void onError(String msg) {
			
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("retcode", "msg:"+msg);
			ReportTracker.report("22406", hashmap);
			if(TenPayPlugin.this.webDialog != null
    				&& TenPayPlugin.this.webDialog.isShowing()){
    					TenPayPlugin.this.webDialog.dismiss();
    			}
			Message payResultMsg = Message.obtain();
			payResultMsg.what = 9999;
			PayResultMessage resultMsg = new PayResultMessage();
			resultMsg.needQuery = true;
			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
			resultMsg.payType = TenPayPlugin.this.payType;
			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
			resultMsg.code = 1002;
			resultMsg.payType = TenPayPlugin.this.payType;
			payResultMsg.obj = resultMsg;
			resultHandler.dispatchMessage(payResultMsg);
		}

		// isCancel is true for the back key with no web history. That path reports 10031 and sets
		// mConfirmFrom on the application singleton to 1. isCancel is false for a return URL
		// without pay_result=0, which reports 1002.
		@Override
		public void onFinish(boolean isCancel) {

			ReportTracker.report("22407", null);
			if (isCancel) {
				ReportTracker.report("22440", null);
				MyApplication.getInstance().mConfirmFrom = 1;
				if(TenPayPlugin.this.webDialog != null
        				&& TenPayPlugin.this.webDialog.isShowing()){
        					TenPayPlugin.this.webDialog.dismiss();
        			}
				Message payResultMsg = Message.obtain();
                payResultMsg.what = 9999;
    			PayResultMessage resultMsg = new PayResultMessage();
    			resultMsg.needQuery = true;
    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
    			resultMsg.payType = TenPayPlugin.this.payType;
    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
    			resultMsg.code = 10031;
    			resultMsg.payType = TenPayPlugin.this.payType;
    			payResultMsg.obj = resultMsg;
    			resultHandler.dispatchMessage(payResultMsg);
			} else {
				if(TenPayPlugin.this.webDialog != null
        				&& TenPayPlugin.this.webDialog.isShowing()){
        					TenPayPlugin.this.webDialog.dismiss();
        			}
				Message payResultMsg = Message.obtain();
                payResultMsg.what = 9999;
    			PayResultMessage resultMsg = new PayResultMessage();
    			resultMsg.needQuery = true;
    			resultMsg.isNoCalc = TenPayPlugin.this.testMode;
    			resultMsg.payType = TenPayPlugin.this.payType;
    			resultMsg.transId = TenPayPlugin.this.tenpayOrderId;// 渠道订单号
    			resultMsg.requestTransId = TenPayPlugin.this.orderId;// 业务订单号
    			resultMsg.code = 1002;
    			resultMsg.payType = TenPayPlugin.this.payType;
    			payResultMsg.obj = resultMsg;
    			resultHandler.dispatchMessage(payResultMsg);
			}
		}
	};

	/**
	 * Builds a one-button dialog through CustomDialog.Builder.create(). Its button only dismisses
	 * the dialog and sends no result message.
	 */
	final void showErrorDialog(String info) {
		new CustomDialog.Builder(activity).setTitle("提示")
				.setMessage(info)
				.setCancelable(false)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * 开始支付
	 */
	public final void startPay(){
		DebugLogger.log("Entry TenPay pay");
		// payType 9 needs the installed Tenpay service. If it is missing, installation is started
		// and no order is placed, so this attempt sends no result message. Every other type,
		// including WAP type 21, orders at once.
		if (payType == 9) {
			// 先判断是否安装了财微服务，如果安装了则是支付操作，否则提示安装财微服务
			if (serviceHelper.isTenpayServiceInstalled()) {
				requestPayment();
			} else {
				serviceHelper.installTenpayService();
			}
		} else {// 手机网页支付
			requestPayment();
		}
	}
}
