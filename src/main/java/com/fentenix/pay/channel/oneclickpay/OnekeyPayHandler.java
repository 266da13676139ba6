/*
 * Runs a one-click payment by placing the order through OnOrder and reporting the server's answer
 * for statistics. It then either starts FastPay with a token taken from PayParam or ends in an
 * order-level callback. startPay fills the fields that the order callback and fastPayAction later
 * read, and fastPayAction is only reached after payInfo is built in the RetCode 0 branch.
 * Order-level outcomes go to onOrderFail, OnorderSuccess or onQueryPrev, while payment outcomes
 * come from fastPayAction.
 */
package com.fentenix.pay.channel.oneclickpay;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.fastpay.callback.FastPayCallback;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.quickpay.FastPay;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.oneclickpay.StatisticsReporter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OnekeyPayHandler implements PayChannelInterface {

    static final String TAG = OnekeyPayHandler.class.getSimpleName();
    PayInfoBean payInfo;
    PayCallback callback;

    OrderBean orderBean;
    Activity activity;

    @Override
    public void startPay(OrderBean orderBean, PayCallback callback, Activity activity) {
        Logger.debug(TAG, "------------ one key Pay  start ");
        Logger.debug(TAG, "------------ orderBean:" + orderBean.toString());
        this.activity = activity;
        this.orderBean = orderBean;
        this.callback = callback;
        new OnOrder().onOrder(activity, orderBean, new AbstractAsyncTask.Callback() {

            @Override
            public void onCallback(Object back) {
                OrderMsgResponse resp = (OrderMsgResponse) back;

                Logger.debug(TAG, "------------------OrderID :" + resp.OrderID);
                Logger.debug(TAG, "------------------resp :" + resp.getRetCode());
                Logger.debug(TAG, "------------------Msg  :" + resp.getErrorMsg());
                Logger.debug(TAG, "------------------getPayParam  :" + resp.getPayParam());
                // Statistics are reported for every order response before any branching, with the
                // code, the payment kind and, when present, the LeadRegFlag.
                Map map = new HashMap();
                map.put("code", resp.getRetCode() + "");
                if (TextUtils.isEmpty(orderBean.getFeeID())) {
                    map.put("PayType", "recharge");
                } else {
                    map.put("PayType", "pay");
                }
                if (resp.view_Schema != null) {
                    map.put("LeadRegFlag", resp.view_Schema.getLeadRegFlag() + "");
                }
                StatisticsReporter.reportEvent("ifastpay_interface", map);
                // A non-zero LeadRegFlag wins over RetCode. Even with RetCode 0 the order ends in
                // onOrderFail with the flag as fourth argument, and no payment starts.
                if (resp.view_Schema != null && resp.view_Schema.getLeadRegFlag() != 0) {
                    callback.onOrderFail(resp.OrderID, resp.RetCode, resp.ErrorMsg, resp.view_Schema.getLeadRegFlag(), resp.view_Schema);
                } else if (resp.getRetCode() == 0) {
                    // OnorderSuccess fires before the payment itself, so the caller learns the
                    // order exists even if FastPay later fails.
                    callback.OnorderSuccess();
                    Logger.debug(TAG, "------------------PayChannel:" + resp.getPayChannel_child());
                    payInfo = new PayInfoBean();
                    payInfo.setOrderID(resp.getOrderID());
                    if (resp.getPayChannel_child() != null) {
                        payInfo.setPayChannel_child(resp.getPayChannel_child());
                    }
                    payInfo.setPayParam(resp.getPayParam());
                    payInfo.setPayChannel(OnekeyPayHandler.this.orderBean.getPayChannel().PayType);
                    payInfo.setPayInfo(resp.getPayInfo());
                    if (resp.getView_Schema() != null) {
                        payInfo.setView_Schema(resp.getView_Schema());
                    }
                    Logger.debug(TAG, "------------------resp.getPayInfo()  :" + resp.getPayInfo());
                    Logger.debug(TAG, "Entry fastpay");
                    fastPayAction();
                } else if (resp.getRetCode() == 6111 || resp.getRetCode() == 6110) {
                    callback.OnorderSuccess();
                    callback.onQueryPrev(resp.getOrderID(), OnekeyPayHandler.this.orderBean.getPayChannel(), resp.getRetCode(),
                            resp.getErrorMsg());
                } else {
                    // An empty or null OrderID is normalised to "" before onOrderFail.
                    String orderId = "";
                    if (!(TextUtils.isEmpty(resp.getOrderID()))) {
                        orderId = resp.getOrderID();
                    }
                    callback.onOrderFail(orderId, resp.getRetCode(),
                            resp.getErrorMsg(), resp.getRetCode(), resp.view_Schema);
                }


            }
        });

    }

    /**
     * Extracts TokenID from the JSON in PayParam and chooses between immediate success and the
     * FastPay flow.
     */
    private void fastPayAction() {

        String tokenID = "";
        try {
            JSONObject payParam = new JSONObject(payInfo.getPayParam());

            // A missing or JSON-null TokenID gives "", as does a PayParam that fails to parse,
            // since the catch only logs.
            if (!payParam.isNull("TokenID"))
                tokenID = payParam.getString("TokenID");
            else
                tokenID = "";
        } catch (Exception e) {
            Logger.info(TAG, "---:" + e.toString());
        }

        // No token means onPaySuccess is called at once without FastPay. For example, PayParam
        // {"TokenID":"abc"} takes the FastPay branch, while {"TokenID":null} takes the success
        // branch.
        if (TextUtils.isEmpty(tokenID)) {
            callback.onPaySuccess(payInfo.getOrderID(), payInfo.getView_Schema());
        } else {
            FastPay.pay(activity, tokenID, payInfo.getPayParam(),
                    new FastPayCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.verbose(TAG, "一键支付成功");
                            // callback is checked again because FastPay reports later, through
                            // this anonymous callback.
                            if (callback != null) {
                                callback.onPaySuccess(payInfo.getOrderID(),
                                        payInfo.getView_Schema());
                            }

                        }

                        @Override
                        public void onFail() {
                            Logger.verbose(TAG, "一键支付失败");
                            if (callback != null) {
                                // Failure and cancel are reported the same way, as
                                // onPayCancel(-101), so the caller cannot tell them apart.
                                callback.onPayCancel(-101);
                            }
                        }

                        @Override
                        public void onCancel() {
                            Logger.verbose(TAG, "一键支付取消");
                            if (callback != null) {
                                callback.onPayCancel(-101);
                            }

                        }
                    });
        }

    }
}
