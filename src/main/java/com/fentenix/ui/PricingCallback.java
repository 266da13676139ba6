/*
 * Handles the pricing response for one PayController. On retCode 0 it caches the response and
 * transid in MyApplication, takes the wallet balance from the pay methods and decrypts both
 * callback keys into the controller with the session random key. A non-empty transid means payment
 * is still needed: the stored entry for this user, app and ware is removed and message 1 goes to
 * the controller's uiHandler. An empty transid means the purchase is already covered: it either
 * shows a tip or finishes with 1001. A null response or any other code shows an error dialog whose
 * button ends the session with 1002.
 */
package com.fentenix.ui;

import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;
import com.fentenix.pay.mobile.iapppaysecservice.callback.BasePayDialog;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

final class PricingCallback extends BasePayDialog {
    final PayController controller;
    final boolean redirectOnFail = true;

    PricingCallback(PayController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPayFinished(BaseResponse resp) {
        super.onPayFinished(resp);

        // A null response is handled as a pricing failure.
        if ((resp != null) && (resp.getRetCode() == 0)) {
            DebugLogger.log("批价成功 ");

            MyApplication.getInstance().mPricingMessageResponse = ((PricingMessageResponse) resp);
            if (MyApplication.getInstance().mPricingMessageResponse.payMethods != null) {
                DebugLogger.log("pricing最初的支付渠道:" + Arrays.toString(MyApplication.getInstance().mPricingMessageResponse.payMethods.toArray(new PayMethod[0])));
            }
            String transID = MyApplication.getInstance().mPricingMessageResponse.getTransId();
            MyApplication.getInstance().mTransID = transID;

            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("transid", transID);
            ReportTracker.report("20000", eventMap);

            IpayAccountApi.getInstance().mBalance = parseBalance(MyApplication.getInstance().mPricingMessageResponse);

            // Both keys must decrypt to non-empty strings for finishWithResult to encrypt the
            // order result.
            controller.privateKey = DesProxy.decrypt(MyApplication.getInstance().mPricingMessageResponse.getEncryptedPrivateKey(),
                    OpenIdManager.getInstance().getRANDOM_KEY());
            controller.moduleKey = DesProxy.decrypt(MyApplication.getInstance().mPricingMessageResponse.getEncryptedModuleKey(),
                    OpenIdManager.getInstance().getRANDOM_KEY());

            if (!TextUtils.isEmpty(transID)) {
                DebugLogger.log("批价成功需要用户支付操作,其transid=" + transID);

                // Takes the discount of the first fee method.
                MyApplication.getInstance().mFeeType = MyApplication.getInstance().mPricingMessageResponse.feeMethods.get(0).discount;

                // Key such as "42|A1|W2" (user, app, ware).
                String payTimesKey = IpayAccountApi.getInstance().mUserID + "|" + MyApplication.getInstance().AppId + "|" + MyApplication.getInstance().WaresId;
                controller.payPrefs.remove(payTimesKey);

                if (controller.showLoading) {
                    controller.showLoading = false;
                }

                // Views are built by the controller's handler, not in this callback.
                Message msg = Message.obtain();
                msg.what = 1;
                controller.uiHandler.sendMessage(msg);
            } else {
                DebugLogger.log("批价成功不需要支付操作,其transid=" + transID);

                MyApplication.getInstance().mTransID = "";

                controller.payType = MyApplication.getInstance().mPricingMessageResponse.getPayType();

                // The shown count is the remaining count plus one, e.g. a remaining count of 4
                // gives "还可以使用5次".
                int total = MyApplication.getInstance().mPricingMessageResponse.getRemainingCount() + 1;
                String remainingMessage = MyApplication.getInstance().mPricingMessageResponse.getRemainingText();
                String msg = "";
                // No tip when the user stored true under their id through showTipDialog's
                // checkbox.
                if (!controller.payPrefs.getBoolean(IpayAccountApi.getInstance().mUserID + "")) {
                    // A pay type with no case leaves msg empty, so the session ends with 1001
                    // without a tip.
                    switch (controller.payType) {
                        case 3:
                            msg = "您已经订购了包时长业务，本次消费无需再支付。\n\n您可以使用到" + remainingMessage;
                            break;
                        case 4:
                            msg = "您已经订购了包帐期业务，本次消费无需再支付。";
                            break;
                        case 5:
                            msg = "您已经买断该业务，本次消费无需再支付！";
                            break;
                        case 6:
                            msg = "您已经订购了包次数业务，本次消费无需再支付。\n\n您还可以使用" + total
                                    + "次。";
                            break;
                        case 8:
                            msg = "您已经订购了包时长业务，本次消费无需再支付！";
                            break;
                        case 101:
                            msg = "您正在使用免费试用业务，本次消费无需支付。\n\n您可以免费试用到" + remainingMessage;
                            break;
                        case 100:
                            msg = "您正在使用免费试用业务，本次消费无需支付。\n\n您还可以免费试用" + total
                                    + "次。";
                            break;
                    }

                    if (!PriceFormatter.isBlank(msg)) {
                        controller.showTipDialog(msg);
                        // Returns here because the tip dialog's button calls finishWithResult
                        // itself.
                        return;
                    }
                }
                controller.finishWithResult(1001);
            }
        } else {
            DebugLogger.log("批价失败 ");

            String msg = "";
            // Uses the server's message when present, otherwise a fixed network-error string.
            if ((resp != null) && (!TextUtils.isEmpty(resp.errorMsg))) {
                msg = resp.errorMsg;
            } else {
                msg = StringResources.getInstance(controller.activity).getString("pay_network_unconnent");
            }

            new CustomDialog.Builder(controller.activity).setTitle("提示").setMessage(msg).setCancelable(false).setNeutralButton("确定", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    if (redirectOnFail) {
                        DebugLogger.log("PayActivity", "remotePricing()", "pricing fail");
                        controller.onPayFail();
                    }
                }
            }).create();
        }
    }

    /**
     * Returns the amount of the first non-null pay method with accountType 7, or 0 when the list
     * is null, empty or has no such method.
     */
    private static int parseBalance(PricingMessageResponse resp) {
        int balance = 0;
        ArrayList<PayMethod> list = resp.payMethods;
        if ((list == null) || (list.isEmpty()))
            return 0;

        for (PayMethod item : list) {
            if ((item != null) && (7 == item.accountType)) {
                balance = item.amount;
                break;
            }
        }
        return balance;
    }
}
