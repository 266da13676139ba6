/*
 * Sends the charge-list request as a BasePayDialog and, when the reply arrives, filters its
 * account list and caches it in MyApplication for AccountView. Paired account types are reduced to
 * one entry, depending on whether a package is installed on the device. On the direct charge page,
 * type 2 is kept only when its largest configured price covers the remaining amount. The callback
 * then lets AccountView rebuild its adapter from the cache; after a failed reply nothing is cached
 * and the view redraws its start page.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.widget.Toast;

import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.model.PayAccount;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.callback.BasePayDialog;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayConfig;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.PackageChecker;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.view.ChargeListCallback;

import java.util.ArrayList;
import java.util.List;

final class ChargeListRequest extends BasePayDialog {
    final AccountView accountView;

    /**
     * Callback from AccountView.loadChargeList. It reads MyApplication's cache, not the response
     * handled here.
     */
    final ChargeListCallback callback;

    ChargeListRequest(AccountView view, Activity activity, String hint, ChargeListCallback callback) {
        super(activity, hint);
        this.accountView = view;
        this.callback = callback;
    }

    @Override
    public final void onPayFinished(BaseResponse rsp) {
        super.onPayFinished(rsp);
        // A nonzero return code is a failure. The callback still runs but sees the cache
        // unchanged, so on a first load, where the cache is null, the list stays empty. A toast
        // follows and the view redraws its start page.
        if (rsp.getRetCode() != 0) {
            callback.onDone();
            
            	    Toast.makeText(accountView.context, "获取充值列表失败，请重试!", Toast.LENGTH_SHORT).show();
            accountView.showPage(accountView.startPage);
        } else {
            MyApplication application = MyApplication.getInstance();
            // A successful reply is assumed to be an OrderResponse; any other type throws
            // ClassCastException.
            OrderResponse response = (OrderResponse) rsp;
            ArrayList<PayAccount> payAccountArrayList = response.getAccountList();
            ArrayList<PayAccount> accountList = null;
            // A null or empty list from the server leaves accountList null, and that null is still
            // stored and cached below.
            if (payAccountArrayList != null && !payAccountArrayList.isEmpty()) {
                accountList = new ArrayList<PayAccount>(payAccountArrayList.size());
                boolean hasAlipayWap = false;
                boolean hasTenPayWap = false;
                for (PayAccount payAccount : payAccountArrayList) {
                    if (payAccount == null) {
                        continue;
                    }
                    if (payAccount.accountType == 15) {
                        // Type-15 entries have their channel list parsed from their info field
                        // before they are kept.
                        payAccount.channels = PayMethod.parseSubAccounts(payAccount.info);
                        accountList.add(payAccount);
                    } else if (payAccount.accountType == 1) {
                        // When a type-20 entry also exists, the type-1 entry is kept if the
                        // checked package is installed. Otherwise the type-20 entry is added in
                        // its place and takes type 1's description.
                        PayAccount alipayWap = PayAccount.findAccount(payAccountArrayList, 20);

                        if (alipayWap != null) {
                            hasAlipayWap = true;
                            if (PackageChecker.isInstalled(accountView.context, "com.alipay.android.app")) {
                                accountList.add(payAccount);
                            } else {
                            	alipayWap.accountDesc = payAccount.accountDesc;
                                accountList.add(alipayWap);
                            }
                        } else {
                            accountList.add(payAccount);
                        }
                    } else if (payAccount.accountType == 20) {
                        // hasAlipayWap is set only once a type-1 entry with a type-20 partner has
                        // been handled. So only type-20 entries after it are skipped, and a
                        // type-20 entry earlier in the list is still added.
                        if (hasAlipayWap == false) {
                            accountList.add(payAccount);
                        }
                    } else if (payAccount.accountType == 9) {
                        // Types 9 and 21 follow the same rule as types 1 and 20, with a different
                        // package checked.
                        PayAccount tenpayWap = PayAccount.findAccount(payAccountArrayList, 21);
                        if (tenpayWap != null) {
                            hasTenPayWap = true;
                            if (PackageChecker.isInstalled(accountView.context, "com.tenpay.android.service")) {
                                accountList.add(payAccount);
                            } else {
                            	tenpayWap.accountDesc = payAccount.accountDesc;
                                accountList.add(tenpayWap);
                            }
                        } else {
                            accountList.add(payAccount);
                        }
                    } else if (payAccount.accountType == 21) {
                        if (hasTenPayWap == false) {
                            accountList.add(payAccount);
                        }
                    } else if (payAccount.accountType == 2) {
                        // On a screen opened on page 1, type 2 is kept only for a type-7 payItem.
                        // Its computed amount minus the balance must be at most the largest of the
                        // last entries of the three price lists. Each list must be non-empty and
                        // end in a number. For example, last entries 100, 50 and 300 give a
                        // maxPrice of 300; an amount of 500 with a balance of 250 leaves 250, so
                        // the entry stays.
                        if (accountView.startPage == 1) {
                            List<String> mPrices = PayConfig
                                    .getInstance(accountView.context).getShenZhouFuPayList("shenzhoufu_pay_szx");
                            int maxPrice = Integer.parseInt(mPrices.get(mPrices.size() - 1));
                            mPrices = PayConfig.getInstance(accountView.context).getShenZhouFuPayList(
                                                                                               "shenzhoufu_pay_telecom");
                            maxPrice = Math.max(maxPrice,
                                                Integer.parseInt(mPrices.get(mPrices.size() - 1)));
                            mPrices = PayConfig.getInstance(accountView.context).getShenZhouFuPayList(
                                                                                               "shenzhoufu_pay_unicom");
                            maxPrice = Math.max(maxPrice,
                                                Integer.parseInt(mPrices.get(mPrices.size() - 1)));
                            if (null != accountView.payItem
                                && accountView.payItem.accountType == 7
                                && maxPrice >= (ChannelPay.computeAmount(accountView.payItem,
                                                                         MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo())
                                                - IpayAccountApi.getInstance().mBalance)) {
                                accountList.add(payAccount);
                            }
                        } else {
                            // On any other start page, type 2 is kept without the price check.
                            accountList.add(payAccount);
                        }
                    } else {
                        accountList.add(payAccount);
                    }
                }
            }
            // The filtered list replaces the reply's own list, and caching the reply makes later
            // loadChargeList calls skip the network.
            response.setAccountList(accountList);
            application.mGetChargeListMsgResponse = response;
            if (callback != null) {
                callback.onDone();
            }
        }
    }
}
