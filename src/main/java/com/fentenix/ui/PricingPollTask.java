/*
 * Polls Prefetch.state once a second on the handler created in PayController.startPay while a
 * progress dialog is shown. SUCCESS resets the state to OFF and prices at once. FAIL, or more than
 * 60 pending polls, dismisses the dialog, clears the token and logs in, pricing on status 0 and
 * ending with 1002 otherwise.
 */
package com.fentenix.ui;

import android.app.ProgressDialog;
import android.os.Handler;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.prefetch.Prefetch;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

import java.util.HashMap;

final class PricingPollTask implements Runnable {
    final PayController controller;
    final Handler handler;
    final ProgressDialog dialog;
    /**
     * Counts pending polls. The first run comes 1 s after start and checks 0, so run 62 sees 61
     * and gives up, about 62 s in.
     */
    private volatile int retryCount;

    PricingPollTask(PayController controller, ProgressDialog dialog, Handler handler) {
        this.controller = controller;
        this.dialog = dialog;
        this.handler = handler;

        this.retryCount = 0;
    }

    @Override
    public final void run() {
        if (Prefetch.state == Prefetch.State.SUCCESS) {
            dialog.dismiss();

            // Removes any queued post of this task, so no poll runs after this branch.
            handler.removeCallbacks(this);

            DebugLogger.log("预读成功,则直接进入收银台实现批价!");
            // Reset to OFF so the prefetched data is used once.
            Prefetch.state = Prefetch.State.OFF;

            controller.remotePricing();
        } else if (Prefetch.state == Prefetch.State.FAIL) {
            dialog.dismiss();

            retryCount = 0;

            handler.removeCallbacks(this);

            DebugLogger.log("预读失败则走原始流程!");
            OpenIdManager.getInstance().setTOKEN_ID("");

            IpayAccountApi.getInstance().Login4PayHub(controller.activity, new IAccountCallback() {
                public final void onCallBack(int statusCode, String result) {
                    if (statusCode == 0) {
                        // 登陆之后直接批价
                        HashMap<String, String> msg = new HashMap<String, String>();
                        msg.put("msg", IpayAccountApi.getInstance().mUserID + "");
                        ReportTracker.report("12600", msg);

                        controller.remotePricing();
                    } else {
                        controller.onPayFail();
                    }
                }
            });
        } else if (this.retryCount > 60) {
            dialog.dismiss();

            handler.removeCallbacks(this);

            DebugLogger.log("超过预期时间则走原始流程!");
            OpenIdManager.getInstance().setTOKEN_ID("");

            // Unlike the FAIL branch, a successful login here does not report event 12600.
            IpayAccountApi.getInstance().Login4PayHub(controller.activity, new IAccountCallback() {
                public final void onCallBack(int statusCode, String result) {
                    if (statusCode == 0) {
                        controller.remotePricing();
                    } else {
                        controller.onPayFail();
                    }
                }
            });
        } else {
            this.retryCount += 1;
            // Re-posts itself; the same handler and dialog stay in use until one of the branches
            // above ends the loop.
            handler.postDelayed(this, 1000L);
        }
    }
}
