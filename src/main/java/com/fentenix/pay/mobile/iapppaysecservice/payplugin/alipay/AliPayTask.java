/*
 * Runs one Alipay payment from start to finish. pay() checks the prerequisites. submitOrder() then
 * validates the stored Alipay configuration and places an order through ChannelPay. When the reply
 * code is 0, it either hands payParam to AlipayQuery (payMode 1) or builds a signed wap gateway
 * URL and opens it in an AlipayWebDialog. Results return along two paths: AlipayQuery and the
 * error dialogs post to callbackHandler, and the web dialog calls dialogListener. Both paths
 * dismiss any showing web dialog, then dispatch a what 9999 message carrying a PayResultMessage to
 * the caller's resultHandler.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayConfig;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultMessage;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayState;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign.AlipayConfig;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign.SignedParamsBuilder;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付任务
 */
public class AliPayTask {
	static final String TAG = AliPayTask.class.getSimpleName();
	
	Activity activity;
	/**
	 * Supplies subject and body, which are joined with a single space into the order description.
	 */
	private AliPayInfo payRequest;
	
	/**
	 * When false, the order also carries bindToken as its loginId. The value is copied into
	 * isNoCalc of every result message.
	 */
	private boolean fromBind; //是否是快捷支付
	private String bindToken;
	private String tradeNo;
	private int amount;
	/**
	 * Server order id, filled only when the order reply has code 0. It is reported as transId in
	 * every result message, so it is still null in messages sent from the network-error path.
	 */
	String orderId;
	/**
	 * Only 1 and 20 pass the configuration check in submitOrder. Mode 1 pays through AlipayQuery,
	 * and any other mode that passes uses the web dialog.
	 */
	int payMode;
	/**
	 * Receives every final outcome as a what 9999 message. dispatchMessage runs its handleMessage
	 * directly on the current thread instead of queueing it.
	 */
	private Handler resultHandler;
	
	/**
	 * Kept so that a failure while parsing the result can close the query task.
	 */
	AlipayQuery queryTask;
	/**
	 * Dismissed, when showing, before any result is dispatched.
	 */
	AlipayWebDialog webDialog;
	
	//支付宝配置信息
	PayConfig.AliPayConfig payInfo;
	
	/**
	 * 支付宝支付
	 * @param payRequest 支付请求
	 * @param useBoundCard 是否绑卡
	 * @param amount 金额
	 * @param tradeNo 外部订单号
	 * @param bindToken ezf签约信息
	 * @param payMode 支付模式
	 */
	public AliPayTask(Activity activity, AliPayInfo payRequest, boolean useBoundCard, int amount, String tradeNo,
			String bindToken, int payMode, Handler resultHandler){
		this.activity = activity;
		this.payRequest = payRequest;
		this.fromBind = useBoundCard;
		this.bindToken = bindToken;
		this.tradeNo = tradeNo;
		this.amount = amount;
		this.payMode = payMode;
		this.resultHandler = resultHandler;
		// Read once here; it supplies the wap keys and signing values when the gateway URL is
		// built.
		this.payInfo = PayConfig.getInstance(activity).getAliPayConfig();
	}
	  
	/**
	 * 调起支付宝前提交订单
	 */
	private void submitOrder(){
		String pid = PayConfig.getInstance(activity).getAliPayConfig().partner;
		String seller = PayConfig.getInstance(activity).getAliPayConfig().seller;
		boolean hasPayInfo = false;
		// Example: payMode 1 with partner set but seller empty leaves hasPayInfo false. Any
		// payMode other than 1 or 20 also keeps it false.
		if (payMode == 1) {
			hasPayInfo = pid != null && pid.length() > 0 && seller != null && seller.length() > 0;
		} else if (payMode == 20) {
			
			String wpid = PayConfig.getInstance(activity).getAliPayConfig().wapPartner;
			String wrsa = PayConfig.getInstance(activity).getAliPayConfig().wapRsaPrivate;
			String wpublicKey = PayConfig.getInstance(activity).getAliPayConfig().wapAlipayPublicKey;
			String wsignType = PayConfig.getInstance(activity).getAliPayConfig().wapPaySignType;
			String wnotifyUrl = PayConfig.getInstance(activity).getAliPayConfig().wapPayCallbackUrl;
			// All five wap values must be non-empty; a single empty one is enough to stop the
			// payment.
			if (wpid != null && wpid.length() > 0 && wrsa != null && wrsa.length() > 0 && wpublicKey != null && wpublicKey.length() > 0
					&& wsignType != null && wsignType.length() > 0
					&& wnotifyUrl != null && wnotifyUrl.length() > 0)
			hasPayInfo = true;
		}
		
		// Without configuration the user only sees a prompt: no order is placed and resultHandler
		// receives no message.
		if (!hasPayInfo) {
			new CustomDialog.Builder(activity).setTitle("提示")
			.setMessage("系统现在异常，请再重新登录。")
			.setCancelable(false).setNeutralButton("确定", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			return;
		}
		
		OrderRequest order = new OrderRequest();
		order.tradeNo = tradeNo;
		
		// Unbound payments pass bindToken as loginId; tradeNo is set on both paths.
		if( fromBind == false ){
			order.tradeNo = tradeNo;
			order.loginId = bindToken;
		}
		order.amount = amount;
		order.description = payRequest.subject + " " + payRequest.body;
		order.realAmount = amount;
		order.payType = payMode;
		
		DebugLogger.log(order.toString());
	    
 		// startPay's callback drives everything that follows, and its reply code selects one of
 		// three branches: 0, network codes, or anything else.
 		new ChannelPay().startPay(activity, fromBind, order, new PayCallback(){
			@Override
			public void onPayFinished(BaseResponse data) {
				//返回数据
				OrderResponse received = (OrderResponse)data;
				
				// A null reply is turned into code -99 so that it follows the network-failure
				// branch.
				if (received == null) {
					//网络无故失败
					received = new OrderResponse();
					received.setCode(-99); //表示从客户端返回的
				}
				final OrderResponse response = received;
				
				if( response.getCode() == 0 ){
					ReportTracker.report("22301", null);
					//call alipay 
					orderId = response.orderId;
					// orderId, stored just above, and PayState.resultText both take the server
					// order id before any payment UI starts.
					PayState.resultText = response.orderId;
					
					DebugLogger.log(response.toString());
					try {
						// payParam holds the signed query for payMode 1 and the request token for
						// the wap path.
						String signedQuery = response.payParam;
						DebugLogger.log(signedQuery);
						if (payMode == 1) 
						{
							ReportTracker.report("22302", null);
							// AlipayQuery reports back through callbackHandler, whose case 2
							// parses the returned result string.
							queryTask = new AlipayQuery();
							//在这个handler中处理支付宝结果
							queryTask.pay(signedQuery, callbackHandler, activity);
						} 
						else 
						{
							ReportTracker.report("22303", null);
							String baseUrl = "http://wappaygw.alipay.com/service/rest.htm?";
							String version = "2.0";
							String format = "xml";
							
							String token = response.payParam;
							
							// These AlipayConfig fields are static, so they are overwritten
							// process-wide. They must be set before partner and sec_id are read
							// back from them below.
							AlipayConfig.partner = payInfo.wapPartner;
							AlipayConfig.md5Key = payInfo.wapPayMd5Key;
							AlipayConfig.rsaPrivateKey = payInfo.wapRsaPrivate;
							AlipayConfig.alipayPublicKey = payInfo.wapAlipayPublicKey;
							AlipayConfig.signType = payInfo.wapPaySignType;
							
							String service = "alipay.wap.auth.authAndExecute";
							String partner = AlipayConfig.partner;
							String _input_charset = AlipayConfig.inputCharset;
							String sec_id = AlipayConfig.signType;
							// The token from the order reply is inserted unchanged between the
							// request_token tags.
							String req_data = "<auth_and_execute_req><request_token>" + token + "</request_token></auth_and_execute_req>";
							
							Map<String, String> params = new HashMap<String, String>();
							params.put("service", service);
							params.put("partner", partner);
							params.put("_input_charset", _input_charset);
							params.put("sec_id", sec_id);
							params.put("format", format);
							params.put("v", version);
							params.put("req_data", req_data);
							
							String reqUrl = SignedParamsBuilder.buildSignedQuery(baseUrl, params);
							
							webDialog = new AlipayWebDialog(activity, reqUrl);
							webDialog.setCanceledOnTouchOutside(false);
							// dialogListener turns the dialog's outcomes into result messages. The
							// home URL set next is the prefix the dialog watches for in order to
							// end the page flow.
							webDialog.setListener(dialogListener);
							webDialog.setHomeUrl(PayConfig.getInstance(activity).getAliPayConfig().wapPayCallbackUrl);
							webDialog.show();
						}
					} catch (Exception e) 
					{
						//弹出支付失败
						StringResources.getInstance(activity);
						// A failure while starting the payment only shows a toast; resultHandler
						// gets no message.
						Toast.makeText(activity, StringResources.getString("pay_remote_call_failed"), Toast.LENGTH_SHORT).show();
					}

				} else if( response.getCode() == -2 || response.getCode() == -1 || response.getCode() == -99 ) {
					//网络问题
					
					new CustomDialog.Builder(activity).setTitle("提示")
					.setMessage("网络连接失败，请检查网络！")
					.setCancelable(false).setNeutralButton("确定", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The reply code travels to callbackHandler case 1004, which
									// maps -2, -1 and -99 to result code 10032.
									Message message = new Message();
									message.what = 1004;
									message.obj = response.getCode();
									callbackHandler.sendMessage(message);
								}
							}).create();
				} else {
					// An empty server message falls back to a local string so the dialog never
					// shows a blank text.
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
									// Case 1004 maps 217 to 10032 and every other code to 1002.
									// For example, a reply code of 5 yields 1002.
									Message message = new Message();
									message.what = 1004;
									message.obj = response.getCode();
									callbackHandler.sendMessage(message);
								}
							}).create();
				}
			}
		});
	}
	
	/**
	 * 点击支付
	 */
	public void pay() 
	{
		// For payMode 1 the order is placed only when AlipayPluginChecker.check() returns true;
		// otherwise nothing further happens and no result is sent.
		if (payMode == 1) 
		{
			AlipayPluginChecker helper = new AlipayPluginChecker(activity);
			if (helper.check()) 
			{
				submitOrder();
			}
		} 
		else 
		{
			submitOrder();
		}
	}
	
	//支付宝结果及网络错误处理
	Handler callbackHandler = new Handler() {
		// Case 2 carries the Alipay result string from AlipayQuery. Case 1004 carries an order
		// reply code posted by the error dialogs in submitOrder.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				String strRet = (String) msg.obj;
				DebugLogger.log("AliPayHandler", "handleMessage()","strRet: " + strRet);
				
				try {
					String memStr = "memo=";
					// If ";result=" is missing, m2 is -1 and substring throws, so the catch block
					// reports 10032.
					int m1 = strRet.indexOf(memStr);
					int m2 = strRet.indexOf(";result=");
					String memo = strRet.substring(m1 + memStr.length(), m2);
					ResultChecker resultChecker = new ResultChecker(strRet, activity);
					// checkSign selects the branch. 1 shows a sign-check alert and reports 10032,
					// and 0 reports 10032. Only 2 together with resultStatus "9000" reports 1001.
					int retVal = resultChecker.checkSign();
					
					DebugLogger.log("resultChecker.resultStatus " + resultChecker.resultStatus);
					DebugLogger.log("AliPayHandler", "handleMessage()","retVal: " + retVal);
					
					if (retVal == 1) {
						StringResources.getInstance(activity);
						AlertDialog.Builder builder = new AlertDialog.Builder(activity).setIcon(
								android.R.drawable.ic_dialog_alert).setTitle("提示")
								.setMessage(StringResources.getString("pay_check_sign_failed"));
						StringResources.getInstance(activity);
						builder.setPositiveButton(StringResources.getString("pay_Ensure"), null).show();
						// The failure event is reported only for unbound payments.
						if (!fromBind) {
							HashMap<String,String>  errorData = new HashMap<String, String>();
				    		errorData.put("error_AliPayPayFail", "1");
				    		ReportTracker.report("22306", errorData);
						}
						
						if (webDialog != null && webDialog.isShowing()) 
						{
							webDialog.dismiss();
						}
						
						Message callbackMessage = Message.obtain();
							callbackMessage.what = 9999;
						PayResultMessage msgData = new PayResultMessage();
							msgData.needQuery = true;
							msgData.isNoCalc = fromBind;
							msgData.payType = payMode;
							msgData.transId = orderId;
							msgData.requestTransId = tradeNo;
							msgData.code = 10032;
							msgData.payType = payMode;
							callbackMessage.obj = msgData;
						resultHandler.dispatchMessage(callbackMessage);
					} else if (retVal == 0) 
					{
						// Status "6001" is reported as event 22307 instead of a failure event, but
						// both cases still send 10032.
						if ("6001".equals(resultChecker.resultStatus)) 
						{
							ReportTracker.report("22307", null);
						} 
						else 
						{
			        		HashMap<String,String>  errorData = new HashMap<String, String>();
			        		errorData.put("error_AliPayPayFail", "0");
			        		ReportTracker.report("22306", errorData);
						}

						if (webDialog != null && webDialog.isShowing()) 
						{
							webDialog.dismiss();
						}
						
						Message callbackMessage = Message.obtain();
							callbackMessage.what = 9999;
						PayResultMessage msgData = new PayResultMessage();
							msgData.needQuery = true;
							msgData.isNoCalc = fromBind;
							msgData.payType = payMode;
							msgData.transId = orderId;
							msgData.requestTransId = tradeNo;
							msgData.code = 10032;
							msgData.payType = payMode;
							callbackMessage.obj = msgData;
						resultHandler.dispatchMessage(callbackMessage);
					} 
					else if (retVal == 2 && "9000".equals(resultChecker.resultStatus)) 
					{
						// Success needs both a checkSign value of 2 and status "9000". A 2 with
						// any other status falls to the final branch.
						ReportTracker.report("22304", null);

						DebugLogger.log("AliPayHandler", "handleMessage()","alipay pay finish and start query PayResult");
						if (webDialog != null && webDialog.isShowing()) 
						{
							webDialog.dismiss();
						}
						
						Message callbackMessage = Message.obtain();
							callbackMessage.what = 9999;
						PayResultMessage msgData = new PayResultMessage();
							msgData.needQuery = true;
							msgData.isNoCalc = fromBind;
							msgData.payType = payMode;
							msgData.transId = orderId;
							msgData.requestTransId = tradeNo;
							msgData.code = 1001;
							msgData.payType = payMode;
							callbackMessage.obj = msgData;
						resultHandler.dispatchMessage(callbackMessage);
					} 
					else 
					{
						//其他支付错误情况
						if ("6001".equals(resultChecker.resultStatus)) 
						{
							//用户中途取消支付操作
						} 
						else //其他所有交易状态作为支付失败来处理
						{
							// Status "6001" in this branch sends no result message and leaves any
							// web dialog open. Every other status reports 10032.
							if (webDialog != null && webDialog.isShowing()) 
							{
								webDialog.dismiss();
							}
							
							Message callbackMessage = Message.obtain();
								callbackMessage.what = 9999;
							PayResultMessage msgData = new PayResultMessage();
								msgData.needQuery = true;
								msgData.isNoCalc = fromBind;
								msgData.payType = payMode;
								msgData.transId = orderId;
								msgData.requestTransId = tradeNo;
								msgData.code = 10032;
								msgData.payType = payMode;
								callbackMessage.obj = msgData;
							resultHandler.dispatchMessage(callbackMessage);
						}
					} 
				} 
				catch (Exception e) 
				{
					DebugLogger.log("AliPayHandler", "handleMessage()", e.toString());
					// Any exception while parsing or checking closes the query task, if one
					// exists, and reports 10032.
					if (queryTask != null) 
					{
						queryTask.close();
					} 
					if (webDialog != null && webDialog.isShowing()) 
					{
						webDialog.dismiss();
					}
					
					Message callbackMessage = Message.obtain();
						callbackMessage.what = 9999;
					PayResultMessage msgData = new PayResultMessage();
						msgData.needQuery = true;
						msgData.isNoCalc = fromBind;
						msgData.payType = payMode;
						msgData.transId = orderId;
						msgData.requestTransId = tradeNo;
						msgData.code = 10032;
						msgData.payType = payMode;
						callbackMessage.obj = msgData;
					resultHandler.dispatchMessage(callbackMessage);
				}
				break;
			case 1004:
				// The error dialogs box the reply code into obj. A null obj is reported as "null"
				// and takes the 1002 branch.
				Integer ret = (Integer) msg.obj;
		        
		        HashMap<String,String>  errorData = new HashMap<String, String>();
	    		errorData.put("error_AliPayPayFail", "" + ret);
	    		ReportTracker.report("22306", errorData);
		        
				// Example: ret -99 from a null reply yields 10032, while a server code such as 3
				// yields 1002.
				if (ret != null && ( ret == -2 || ret == -1 || ret == -99 || ret == 10032 || ret == 217) ) {
					if (webDialog != null && webDialog.isShowing()) 
					{
						webDialog.dismiss();
					}
					
					Message callbackMessage = Message.obtain();
						callbackMessage.what = 9999;
					PayResultMessage msgData = new PayResultMessage();
						msgData.needQuery = true;
						msgData.isNoCalc = fromBind;
						msgData.payType = payMode;
						msgData.transId = orderId;
						msgData.requestTransId = tradeNo;
						msgData.code = 10032;
						msgData.payType = payMode;
						callbackMessage.obj = msgData;
					resultHandler.dispatchMessage(callbackMessage);
				} else {
					if (webDialog != null && webDialog.isShowing()) 
					{
						webDialog.dismiss();
					}
					
					Message callbackMessage = Message.obtain();
						callbackMessage.what = 9999;
					PayResultMessage msgData = new PayResultMessage();
						msgData.needQuery = true;
						msgData.isNoCalc = fromBind;
						msgData.payType = payMode;
						msgData.transId = orderId;
						msgData.requestTransId = tradeNo;
						msgData.code = 1002;
						msgData.payType = payMode;
						callbackMessage.obj = msgData;
					resultHandler.dispatchMessage(callbackMessage);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Maps web dialog outcomes to result codes. A back-key cancel gives 10031, a return to the
	 * home URL without result=success gives 10032, a page load error gives 1002, and a success
	 * return gives 1001.
	 */
	AlipayWebDialog.ResultListener dialogListener = new AlipayWebDialog.ResultListener() {
		@Override
		public void onResult(boolean isCanceled) {
			// Event 22307 is reported for both the cancel and the non-success return.
			ReportTracker.report("22307", null);
			if (isCanceled) {
				ReportTracker.report("22340", null);
				// mConfirmFrom is reset only on the cancel path.
				MyApplication.getInstance().mConfirmFrom = 0;
				if (webDialog != null && webDialog.isShowing()) 
				{
					webDialog.dismiss();
				}
				 
				Message callbackMessage = Message.obtain();
					callbackMessage.what = 9999;
				PayResultMessage msgData = new PayResultMessage();
					msgData.needQuery = true;
					msgData.isNoCalc = fromBind;
					msgData.payType = payMode;
					msgData.transId = orderId;
					msgData.requestTransId = tradeNo;
					msgData.code = 10031;
					msgData.payType = payMode;
					callbackMessage.obj = msgData;
				resultHandler.dispatchMessage(callbackMessage);
			} else {
				if (webDialog != null && webDialog.isShowing()) 
				{
					webDialog.dismiss();
				}
				
				Message callbackMessage = Message.obtain();
					callbackMessage.what = 9999;
				PayResultMessage msgData = new PayResultMessage();
					msgData.needQuery = true;
					msgData.isNoCalc = fromBind;
					msgData.payType = payMode;
					msgData.transId = orderId;
					msgData.requestTransId = tradeNo;
					msgData.code = 10032;
					msgData.payType = payMode;
					callbackMessage.obj = msgData;
				resultHandler.dispatchMessage(callbackMessage);
			}
		}

		@Override
		public void onError(String errorInfo) {
    		// errorInfo is the WebView's error description; it is reported as is.
    		HashMap<String,String>  errorData = new HashMap<String, String>();
    		errorData.put("error_AliPayPayFail", errorInfo);
    		ReportTracker.report("22306", errorData);
    		if (webDialog != null && webDialog.isShowing()) 
			{
				webDialog.dismiss();
			}
			
			Message callbackMessage = Message.obtain();
				callbackMessage.what = 9999;
			PayResultMessage msgData = new PayResultMessage();
				msgData.needQuery = true;
				msgData.isNoCalc = fromBind;
				msgData.payType = payMode;
				msgData.transId = orderId;
				msgData.requestTransId = tradeNo;
				msgData.code = 1002;
				msgData.payType = payMode;
				callbackMessage.obj = msgData;
			resultHandler.dispatchMessage(callbackMessage);
		}

		@Override
		public void onSuccess() {
			// Reached when the page navigates to a home-URL address containing result=success.
			ReportTracker.report("22304", null);
			if (webDialog != null && webDialog.isShowing()) 
			{
				webDialog.dismiss();
			}
			
			Message callbackMessage = Message.obtain();
				callbackMessage.what = 9999;
			PayResultMessage msgData = new PayResultMessage();
				msgData.needQuery = true;
				msgData.isNoCalc = fromBind;
				msgData.payType = payMode;
				msgData.transId = orderId;
				msgData.requestTransId = tradeNo;
				msgData.code = 1001;
				msgData.payType = payMode;
				callbackMessage.obj = msgData;
			resultHandler.dispatchMessage(callbackMessage);
		}
	};
	
}
