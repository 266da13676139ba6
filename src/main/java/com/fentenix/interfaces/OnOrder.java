/*
 * Places an order on a worker thread. It builds a JSON body from the app id, the OrderBean and the
 * terminal id, signs that exact text into the Body-Sign header, posts it to the order address and
 * parses the answer. The callback always gets an OrderMsgResponse on the main thread. Any
 * exception, whether from the network, the signing or an unparseable answer, becomes a response
 * with the no-answer code and a retry message.
 */
package com.fentenix.interfaces;

import android.app.Activity;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.network.HttpConnectWrapper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.plat.MyApplication;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 下单: posts the order to the order server (JSON, signed with Body-Sign) on a worker thread and
 * hands the OrderMsgResponse to the callback on the main thread; no answer gives RetCode -1.
 */
public class OnOrder {

	private static final String TAG = OnOrder.class.getSimpleName();

	public void onOrder(final Activity activity, final OrderBean orderBean, AbstractAsyncTask.Callback callback) {
		new AbstractAsyncTask(callback) {
			@Override
			protected Object work() {
				try {
					JSONObject json = new JSONObject();
					json.put("AppID", MyApplication.getInstance().AppId);
					// A null FeeID (a recharge) is sent as an empty string rather than left out.
					json.put("FeeID", orderBean.getFeeID() == null ? "" : orderBean.getFeeID());
					json.put("Price", orderBean.getPrice());
					json.put("PayType", orderBean.getPayChannel().PayType);
					// Card number and password go only when setCard gave a number; the password is
					// taken along with it.
					if (orderBean.getCardNo() != null) {
						json.put("CardNo", orderBean.getCardNo());
						json.put("CardPwd", orderBean.getCardPwd());
					}
					json.put("TerminalID", NetworkUtil.getTerminalId(activity));
					String body = json.toString();
					Hashtable<String, String> headers = new Hashtable<String, String>();
					// The digest covers the body string exactly as posted, so the body must not
					// change after this line.
					headers.put("Body-Sign", DesProxy.digest(body));
					String answer = new HttpConnectWrapper().httpPost(PayConfigHelper.getInstance().getOrderUrl(),
							body, headers, 2);
					return OrderMsgResponse.parse(new JSONObject(answer));
				} catch (Exception e) {
					Logger.info(TAG, "下单失败: " + e);
					OrderMsgResponse resp = new OrderMsgResponse();
					resp.RetCode = HttpConnectWrapper.NO_RSP_RETCODE;
					resp.ErrorMsg = "网络连接失败，请稍后重试。";
					return resp;
				}
			}
		}.execute();
	}
}
