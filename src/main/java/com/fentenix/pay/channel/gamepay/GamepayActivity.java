/*
 * Hosts the card payment screen by showing a Nocard_pay view for the order that GamePayHandler
 * left in its static orderBean, wired to the shared GamePayApplication handler. Pressing back
 * reports a cancel event and sends that same handler an OrderMsgResponse with RetCode -101.
 */
package com.fentenix.pay.channel.gamepay;

import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.ActivityUtil;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.oneclickpay.StatisticsReporter;

public class GamepayActivity extends BaseActivity {

    private Nocard_pay payView;
    private final String tag = GamepayActivity.class.getSimpleName();
    private OrderBean orderBean;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The title feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ActivityUtil.shouldAbort(this)) {
            return;
        }
        orderBean = GamePayHandler.orderBean;
        // Without an order from GamePayHandler there is nothing to show, so the activity closes at
        // once.
        if (orderBean == null) {
            finish();
            return;
        }

        payView = new Nocard_pay(this, orderBean, GamePayApplication.getInstance().getHandler());
        setContentView(payView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // PayType 1 is counted as a mobile-card cancel and any other type as a game-card cancel.
        if (orderBean.getPayChannel().PayType == 1) {
            StatisticsReporter.reportEvent("cashier_cancel_mobilecardspay", null);
        } else {
            StatisticsReporter.reportEvent("cashier_cancel_gamecardspay", null);
        }
        OrderMsgResponse omResponse = new OrderMsgResponse();
        // -101 is the RetCode this activity uses to tell the handler's owner that the user backed
        // out.
        omResponse.setRetCode(-101);

        Message message = new Message();
        message.obj = omResponse;
        GamePayApplication.getInstance().getHandler().sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(tag, "onDestroy");
        super.onDestroy();
    }


}
