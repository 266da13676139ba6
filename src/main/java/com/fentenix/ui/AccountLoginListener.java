/*
 * Opens the login screen when the bound view is clicked and, when login reports back, updates the
 * owning AccountView in place. Result code 0 swaps the register panel for the account panel and
 * fills in the name, balance and currency unit from the IpayAccountApi singleton. Code 2 and every
 * other code only show a short toast. The listener holds no state beyond the AccountView it writes
 * into, whose views must already be inflated.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.IAccountExCallback;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;

import java.math.BigDecimal;

final class AccountLoginListener implements View.OnClickListener {
    /**
     * The view whose package-private panels and text fields the callback rewrites. It also
     * supplies the context for the login screen, the toasts and the preferences.
     */
    final AccountView accountView;

    AccountLoginListener(AccountView view) {
        accountView = view;
    }

    public final void onClick(View view) {
        // The context is cast to Activity, so an AccountView built on a non-Activity context
        // throws ClassCastException on the first click.
        IpayAccountApi.getInstance().loginUIInPayHub((Activity) accountView.context,
                                                     new IAccountExCallback() {
                                                         public final void onCallBack(int code,
                                                                                      String msg,
                                                                                      long userId) {
                                                             // Only code 0 counts as success. The displayed
                                                             // values are read from the singleton, not from the
                                                             // callback arguments, so msg and userId are not
                                                             // used.
                                                             if (code == 0) {
                                                                 accountView.accountInfoLayout
                                                                         .setVisibility(
                                                                                 View.VISIBLE);
                                                                 accountView.registerLayout
                                                                         .setVisibility(
                                                                                 View.GONE);
                                                                 // Uses the same formatting and panel switch as the
                                                                 // AccountView constructor for an already active
                                                                 // account, so both paths show a logged-in account
                                                                 // the same way.
                                                                 accountView.nameView
                                                                         .setText(
                                                                                 PriceFormatter
                                                                                         .formatUserName(
                                                                                                 IpayAccountApi.getInstance().mUserName));
                                                                 // The stored balance is shown divided by 10, e.g.
                                                                 // 125 shows as 12.5 and 120 as 12. A division by 10
                                                                 // always ends in a finite decimal, so divide without
                                                                 // a rounding mode cannot throw here.
                                                                 accountView.balanceView
                                                                         .setText(
                                                                                 new BigDecimal(
                                                                                         IpayAccountApi
                                                                                                 .getInstance().mBalance)
                                                                                         .divide(
                                                                                                 new BigDecimal(
                                                                                                         10))
                                                                                         .toString());
                                                                 // The unit label is read from preferences under
                                                                 // yingyongdou_unit and falls back to 币 when the key
                                                                 // is absent.
                                                                 accountView.unitView.setText(
                                                                         new PrefsHelper(
                                                                                 accountView.context)
                                                                                 .getString(
                                                                                         "yingyongdou_unit",
                                                                                         "币"));
                                                             } else if (code == 2) {
                                                                 // Code 2 gets the toast reporting a cancelled login;
                                                                 // any other nonzero code falls through to the
                                                                 // failure toast below.
                                                                 Toast.makeText(accountView.context,
                                                                                "取消登录",
                                                                                Toast.LENGTH_SHORT)
                                                                         .show();
                                                             } else {
                                                                 Toast.makeText(accountView.context,
                                                                                "登录失败",
                                                                                Toast.LENGTH_SHORT)
                                                                         .show();
                                                             }
                                                         }
                                                     });
    }
}
