/*
 * Pays an order through the Alipay app and translates its result status into PayCallback events.
 * startPay saves the order, callback and activity in fields, places the order on the server
 * through OnOrder, and on success fills payInfo and calls pay. pay runs the blocking Alipay call
 * on a new thread and posts its result map to handler. There, handleMessage reports the status
 * code for statistics and picks the callback. handleMessage reads payInfo, orderBean and callback,
 * so it relies on startPay and the order callback having set them first.
 */
package com.fentenix.pay.channel.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fentenix.PayManager;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.oneclickpay.StatisticsReporter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AliPayHandler implements PayChannelInterface {


    public static final String TAG = AliPayHandler.class.getSimpleName();
    PayInfoBean payInfo;
    PayCallback callback;
    OrderBean orderBean;
    private Activity activity;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, which
     * is where handleMessage and thus every payment callback runs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What value 1 is the only message sent, by pay's worker thread, and msg.obj
                // carries the Alipay result map.
                case 1: {
                    // 对支付结果进行判定
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 获取交易状态码，具体状态代码请参考文档
                    if (StringUtils.isEmpty(payResult.getResultStatus())) {
                        //支付宝加载失败

                        callback.onPayFail(payInfo.getOrderID(),
                                4000, "支付宝加载失败,请重试", payInfo.getView_Schema());
                        // An empty status returns before the statistics report, so load failures
                        // are not counted under alipay_return_code.
                        return;
                    }

                    // 返回码用于统计
                    String code = payResult.getResultStatus();
                    Map map = new HashMap();
                    map.put("code", code);

                    // An order without a FeeID is counted as a recharge, one with a FeeID as a
                    // payment.
                    if (TextUtils.isEmpty(orderBean.getFeeID())) {
                        map.put("PayType", "recharge");
                    } else {
                        map.put("PayType", "pay");
                    }

                    StatisticsReporter.reportEvent("alipay_return_code", map);

                    // Status mapping: 9000 is success, 8000 is a failure with code 8000, 6001 is a
                    // cancel, and 6002 is a failure with code 6002. Any other value, such as 4000,
                    // is a failure with code 4000.
                    if (code.equals("9000")) {
                        Logger.info(TAG, "---支付成功log-");
                        callback.onPaySuccess(payInfo.getOrderID(), payInfo.getView_Schema());
                    } else if (code.equals("8000")) {
                        callback.onPayFail(payInfo.getOrderID(),
                                8000, "正在处理中", payInfo.getView_Schema());

                    } else if (code.equals("6001")) {
                        //用户中途取消
                        Logger.info(TAG, "---用户主动取消-log-");
                        callback.onPayCancel(6001);
                    } else if (code.equals("6002")) {
                        callback.onPayFail(payInfo.getOrderID(),
                                6002, "网络连接出错", payInfo.getView_Schema());
                    } else {
                        // 其他值就可以判断为支付失败
                        callback.onPayFail(payInfo.getOrderID(),
                                4000, "支付失败", payInfo.getView_Schema());
                    }
                    break;
                }
            }
        }

        ;
    };

    @Override
    public void startPay(OrderBean orderBean, PayCallback callback, Activity activity) {
        Logger.debug(TAG, "----- ------alipay   start-------------");
        Logger.debug(TAG, "----- : " + orderBean.toString());
        this.orderBean = orderBean;
        this.callback = callback;
        this.activity = activity;
        PayManager payManager = PayManager.getInstance();
        // Without a PayManager config the method returns silently and the callback never hears
        // back.
        if (payManager.getConfig() == null) {
            return;
        }
        new OnOrder().onOrder(activity, orderBean, new AbstractAsyncTask.Callback() {

            @Override
            public void onCallback(Object back) {
                OrderMsgResponse resp = (OrderMsgResponse) back;
                payInfo = new PayInfoBean();
                payInfo.setOrderID(resp.getOrderID());
                // A non-zero RetCode means the server refused the order, so the Alipay app is
                // never opened. The RetCode is passed both as the error code and as the fourth
                // argument of onOrderFail.
                if (resp.getRetCode() == 0) {
                    if (resp.getPayChannel_child() != null) {
                        payInfo.setPayChannel_child(resp.getPayChannel_child());
                    }
                    payInfo.setPayParam(resp.getPayParam());
                    // Read through AliPayHandler.this because the parameter and the field share a
                    // name; both refer to the order stored above.
                    payInfo.setPayChannel(AliPayHandler.this.orderBean.getPayChannel().PayType);
                    payInfo.setPayInfo(resp.getPayInfo());
                    if (resp.getView_Schema() != null) {
                        payInfo.setView_Schema(resp.getView_Schema());
                    }


                    Logger.debug(TAG, "Entry alipay");
                    // The server-supplied PayInfo string is handed unchanged to the Alipay SDK.
                    pay(resp.getPayInfo());
                } else {
                    //支付宝下单失败
                    if (!TextUtils.isEmpty(resp.getOrderID())) {
                        payInfo.setOrderID(resp.getOrderID());
                    }
                    callback.onOrderFail(resp.getOrderID(), resp.getRetCode(),
                            "您使用支付宝的渠道不可用。", resp.getRetCode(), resp.getView_Schema());
                }
            }

        });

    }

    /**
     * 调用支付宝客户端进行支付
     */
    private void pay(final String info) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread;
                // its map is forwarded even when null.
                Map<String, String> result = new PayTask(activity).payV2(info, true);
                if (result != null) {
                    Logger.verbose(TAG, result.toString());
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // Posting moves the result from the worker thread to handler's thread before any
                // callback runs.
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
