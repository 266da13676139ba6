/*
 * Drives the one-click pay screen from messages, keyed by msg.what: 0 is the card lookup result
 * posted by OrderCallback, 1 is the SMS code request, 2 is the payment submit, 3 is the result
 * query, and 11111 carries an SMS code from SmsCodeListener. In steps 0 to 2, arg1 2 shows dialog
 * 3, arg1 0 is success and any other value is failure; in step 3, arg1 2 is ignored. Failure in
 * step 0, and success or a final failure in step 3, cancel the timer, finish the activity and
 * report to PayUtil.mPayCallBack.
 */
package com.fentenix.oneclickpay;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付流程消息处理类
 */
final class PayHandler extends Handler {
	final LLUnbindCardActivity activity;

	PayHandler(LLUnbindCardActivity activity) {
		this.activity = activity;
	}

	// 对话框的显示/关闭失败时均忽略
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// OrderCallback has already stored the card number, params and channel type before
		// posting, so only arg1 is read here.
		case 0:
			if (msg.arg1 == 2) {
				try {
					activity.showDialog(3);
				} catch (Throwable e) {
				}
			} else if (msg.arg1 == 0) {
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
			} else {
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
			    // msg.obj holds the failure text, which OrderCallback takes from the server
			    // response.
			    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				PayUtil.mPayCallBack.payfailed(
						PayUtil.ONEKEY_PAY_ORDER_ERROR, (String) msg.obj);
				activity.cancelTimer();
				activity.finish();
			}
			break;
		case 1:
			if (msg.arg1 == 2) {
				try {
					activity.showDialog(3);
				} catch (Throwable e) {
				}
			} else if (msg.arg1 == 0) {
				// The timer starts only when the code request succeeds; every path in this handler
				// that finishes the activity cancels it first.
				activity.timer.start();
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
			} else {
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
				Toast.makeText(activity, "获取短信验证码失败，请重试", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 2:
			if (msg.arg1 == 2) {
				try {
					activity.showDialog(3);
				} catch (Throwable e) {
				}
			} else if (msg.arg1 == 0) {
				// Payment success is not final here: the activity's payQuery is asked for the
				// result, and success reaches PayUtil only in case 3.
				activity.payQuery.queryPayResult(activity);
			}else{
	            // arg2 carries the server return code, which picks the text shown and is also
	            // reported as retcode.
	            int tcCode = msg.arg2;
                Logger.debug("LLUnbindCardActivity", "pay retcode:"+tcCode);
	            //关闭loading
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
				// For the known codes only a toast appears and the screen stays open so the user
				// can correct the input; any other code shows a non-cancelable dialog whose OK
				// ends the flow through PayErrorClickListener.
				final Map<String, String> statisticsParam = new HashMap<String, String>();
				//其他错误提示错误信息
				if(tcCode==700106){
					//短信验证码错误
					 Toast.makeText(activity, "短信验证码错误，请检查", Toast.LENGTH_LONG).show();
					 statisticsParam.put("error", "短信验证码错误，请检查");
				}else if(tcCode==1008){
					//身份证信息不符
					  Toast.makeText(activity, "您输入的证件号/姓名/手机号有误", Toast.LENGTH_LONG).show();
					  statisticsParam.put("error", "您输入的证件号/姓名/手机号有误");
				}else if(tcCode==1008){
					//身份证信息不符
					  Toast.makeText(activity, "卡号和身份证号不符,请检查", Toast.LENGTH_LONG).show();
					  statisticsParam.put("error", "卡号和身份证号不符,请检查");
				}else{
					statisticsParam.put("error", (String)msg.obj);
					AlertDialog.Builder  builder =new AlertDialog.Builder(activity);
					String errortip = (String) msg.obj;
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setMessage(errortip);
					builder.setPositiveButton("确定", new  PayErrorClickListener(this,errortip));
					builder.show();
				}
				
				// The failure event is sent whichever text was shown; the channel type is the
				// global value that OrderCallback stored in AppConfig.
				statisticsParam.put("payChannelType",AppConfig.payChannelType+"");
				statisticsParam.put("retcode",tcCode+"");
				StatisticsReporter.reportEvent("22512", statisticsParam) ;
				Logger.debug("statistics", "onclickpay -------------> [" + AppConfig.payChannelType + "] OCPPayFail");
		}
			break;
		case 3:
			if (msg.arg1 == 2) {
				// 查询中，不做处理
			} else if (msg.arg1 == 0) {
				// Only this branch reports event 22511; payment and query failures report 22512.
				final Map<String, String> statisticsParam1 = new HashMap<String, String>();
				statisticsParam1.put("payChannelType",AppConfig.payChannelType+"");
				StatisticsReporter.reportEvent("22511", statisticsParam1) ;
				Logger.debug("statistics", "onclickpay -------------> [" + AppConfig.payChannelType + "] OCPPaySuccess");
				Logger.error("LLUnbindCardActivity", "query result ok!!");
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
				Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
				// The activity is finished before paysucess is called, so the caller is notified
				// after the screen has been asked to close.
				activity.cancelTimer();
				activity.finish();
				PayUtil.mPayCallBack.paysucess();
			} else if (msg.arg1 == -1) {
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
				// arg1 -1 keeps the screen open behind a non-cancelable dialog; what happens on OK
				// is left to PayFailDialogListener.
				AlertDialog.Builder  builder =new AlertDialog.Builder(activity);
				String errortip = (String) msg.obj;
				builder.setTitle("提示");
				builder.setMessage(errortip);
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new PayFailDialogListener(this, errortip));
				builder.show();
				final Map<String, String> statisticsParam2 = new HashMap<String, String>();
				statisticsParam2.put("error", (String)msg.obj);
				statisticsParam2.put("payChannelType",AppConfig.payChannelType+"");
				StatisticsReporter.reportEvent("22512", statisticsParam2) ;
				Logger.debug("statistics", "onclickpay -------------> [" + AppConfig.payChannelType + "] OCPPayFail");
			} else {
				// Any other arg1 ends the flow as a query error: the toast shows msg.obj, while
				// the callback gets a fixed text.
				final Map<String, String> statisticsParam2 = new HashMap<String, String>();
				statisticsParam2.put("error", (String)msg.obj);
				statisticsParam2.put("payChannelType",AppConfig.payChannelType+"");
				StatisticsReporter.reportEvent("22512", statisticsParam2) ;
				Logger.debug("statistics", "onclickpay -------------> [" + AppConfig.payChannelType + "] OCPPayFail");
				Logger.error("LLUnbindCardActivity", "query result failed!!");
				try {
					activity.dismissDialog(3);
				} catch (Throwable e) {
				}
				String errMsg = (String) msg.obj;
				Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();
				activity.cancelTimer();
				activity.finish();
				PayUtil.mPayCallBack.payfailed(
						PayUtil.ONEKEY_PAY_QUERY_PAY_ERROR, "取消查询请求");
			}
			break;
		case 11111:
			// The code arrives here only after SmsCodeListener has matched the amount and the card
			// tail.
			String smsCode = (String)msg.obj;
			activity.fillSmsCode(smsCode);
			break;
		}
	}
}
