/*
 * Starts the registration screen on click and applies its result to the owning AccountView the
 * same way the login listener does. Code 0 shows the account panel with the name, the balance
 * divided by 10 and the unit; code 2 and any other code show a toast. AccountView attaches this
 * listener only when the account is inactive and already holds a positive balance.
 */
package com.fentenix.ui;

import android.view.View;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;

import java.math.BigDecimal;

final class AccountRegisterListener implements View.OnClickListener {
    final AccountView accountView;

    AccountRegisterListener(AccountView view) {
        accountView = view;
    }

    public final void onClick(View view) {
        // Unlike the login path, the context is passed without an Activity cast, and the two
        // trailing false arguments go to RegisterUI unchanged.
        IpayAccountApi.getInstance().RegisterUI(accountView.context, new IAccountCallback() {
            public final void onCallBack(int code, String msg) {
                if (code == 0) {
                    accountView.accountInfoLayout.setVisibility(View.VISIBLE);
                    accountView.registerLayout.setVisibility(View.GONE);
                    accountView.nameView
                            .setText(PriceFormatter.formatUserName(IpayAccountApi.getInstance().mUserName));
                    accountView.balanceView
                            .setText(new BigDecimal(IpayAccountApi.getInstance().mBalance).divide(new BigDecimal(10))
                                             .toString());
                    accountView.unitView.setText(new PrefsHelper(accountView.context)
                                                         .getString("yingyongdou_unit", "币"));
                } else if (code == 2) {
                     // The cancelled and failed login texts are reused for the registration
                     // outcome.
                     Toast.makeText(accountView.context, "取消登录", Toast.LENGTH_SHORT)
                            .show();
                } else {
                     Toast.makeText(accountView.context, "登录失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, false, false);
    }
}
