/*
 * Builds an account screen with two pages: page 0 shows the account summary in a scroll view, and
 * page 1 lists the charge methods. The constructor inflates the layout and wires the title bar and
 * text links. It then shows either the logged-in panel or a register/login prompt, based on the
 * IpayAccountApi singleton. Moving to page 1 loads the charge list through ChargeListRequest,
 * which caches the reply in MyApplication; later loads reuse that cache to fill the adapter.
 * startPage decides how back navigation ends, and picking a method posts a message to PayPageHost
 * with the selection.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.model.PayAccount;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.protocol.request.ChargeListMsgRequest;
import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.TitleBar;
import com.fentenix.ui.paytype.PayTypeAdapter;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.ui.view.ChargeListCallback;
import com.fentenix.ui.view.ViewHolderListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AccountView extends RelativeLayout implements PayTypeAdapter.OnPayTypeListener, ViewHolderListener {
    private static final String TAG = AccountView.class.getSimpleName();

    /**
     * Package-private so the login, register and charge-list helpers can use it for toasts,
     * preferences and Activity casts.
     */
    Context context;

    /**
     * Page the view was opened on, fixed after construction. A value of 1 means it opened straight
     * on the charge list, which changes how goBack and refresh end and sets the first flag that
     * onSelect sends.
     */
    int startPage;

    /**
     * Page now shown, 0 or 1; the title-bar back button and goBack both branch on it.
     */
    private int currentPage;
    private TitleBar titleBar;
    RelativeLayout registerLayout;
    RelativeLayout accountInfoLayout;
    TextView nameView;
    TextView balanceView;
    TextView unitView;
    private TextView reasonView;
    private TextView registerView;
    private TextView chargeView;
    private TextView aboutView;
    private TextView serviceView;
    private ScrollView scrollView;
    private ListView payTypeList;
    private PayTypeAdapter payTypeAdapter;
    /**
     * Item passed in by the caller, possibly null. Only its accountType is checked for 7, here and
     * in ChargeListRequest.
     */
    PayMethod payItem;

    /**
     * Backing list for the adapter; each charge-list load clears and refills it in place rather
     * than replacing it.
     */
    private List<PayMethod> items = new ArrayList<PayMethod>();

    public AccountView(Context context, int startPage, PayMethod payItem) {
        super(context);
        this.context = context;
        this.startPage = startPage;
        currentPage = this.startPage;

        this.payItem = payItem;
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResourceHelper.getLayoutId(context, "aipay_account_layout"), this);
        titleBar = new TitleBar(context,
                                findViewById(ResourceHelper.getId(context, "v_titlebar_aipay")));
        titleBar.setTitle(ResourceHelper.getStringId(context, "aipay_account"));
        titleBar.setLeftButton(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The report id depends on which page the back press leaves; any other page value
                // only goes back.
                switch (currentPage) {
                case 0:
                    ReportTracker.report("24201", null);
                    break;
                case 1:
                    ReportTracker.report("24302", null);
                    break;
                default:
                    break;
                }
                goBack();
            }
        });

        accountInfoLayout = (RelativeLayout) findViewById(ResourceHelper.getId(context,
                                                                             "rl_account_info_aipay"));
        nameView = (TextView) findViewById(ResourceHelper.getId(context, "tv_name_aipay"));
        balanceView = (TextView) findViewById(ResourceHelper.getId(context, "tv_balance_aipay"));
        unitView = (TextView) findViewById(ResourceHelper.getId(context, "tv_unit_aipay"));
        registerLayout = (RelativeLayout) findViewById(ResourceHelper.getId(context,
                                                                          "rl_register_aipay"));
        reasonView = (TextView) findViewById(ResourceHelper.getId(context, "tv_reason_aipay"));
        registerView = (TextView) findViewById(ResourceHelper.getId(context, "tv_register_aipay"));
        scrollView = (ScrollView) findViewById(ResourceHelper.getId(context, "sv_aipay"));

        chargeView = (TextView) findViewById(ResourceHelper.getId(context, "tv_charge_aipay"));
        chargeView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReportTracker.report("24300", null);
                // currentPage is set before the load so the list page is visible while the request
                // runs and goBack knows to return to page 0.
                currentPage = 1;
                showPage(currentPage);
                loadChargeList();
            }
        });

        serviceView = (TextView) findViewById(ResourceHelper.getId(context, "tv_service_aipay"));
        serviceView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReportTracker.report("24203", null);
                // The what values 8 here and 6 below are handled by PayPageHost; this view only
                // posts them.
                Message message = new Message();
                message.what = 8;
                PayPageHost.getInstance().postMessage(message);
            }
        });
        aboutView = (TextView) findViewById(ResourceHelper.getId(context, "tv_about_aipay"));
        // findViewById may return null for this id, and then no listener is set.
        if (aboutView != null) {
            aboutView.setOnClickListener(new android.view.View.OnClickListener() {
                public final void onClick(View view) {
                    ReportTracker.report("24400", null);
                    Message message = new Message();
                    message.what = 6;
                    PayPageHost.getInstance().postMessage(message);
                }
            });
        }
        payTypeList = (ListView) findViewById(ResourceHelper.getId(context, "ll_paytype_aipay"));
        payTypeAdapter = new PayTypeAdapter(context, true);
        payTypeList.setAdapter(payTypeAdapter);

        // Hides the charge link when the wallet is unsupported; showPage(0) applies the same rule,
        // so the two agree.
        if (!MyApplication.getInstance().isSupportWallet) {
            chargeView.setVisibility(View.INVISIBLE);
        }
        // Runs before the branch below so the scroll view or the list matches startPage. A
        // startPage other than 0 or 1 keeps the layout's own visibilities.
        showPage(currentPage);
        // An active account gets the summary panel filled directly. Otherwise the register panel
        // is shown, and its button gets either the register or the login listener.
        if (IpayAccountApi.getInstance().mIsActive) {
            accountInfoLayout.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.GONE);
            nameView.setText(PriceFormatter.formatUserName(IpayAccountApi.getInstance().mUserName));
            // Shown divided by 10, e.g. 125 becomes 12.5. The division is always exact, so it
            // cannot throw.
            BigDecimal bigDecimal = new BigDecimal(IpayAccountApi.getInstance().mBalance);
            balanceView.setText(bigDecimal.divide(new BigDecimal(10)).toString());
            unitView.setText(new PrefsHelper(context).getString("yingyongdou_unit", "币"));
        } else {
            accountInfoLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);
            // With a positive balance the prompt offers registration. The format argument is the
            // balance as stored, not divided by 10, joined to the unit, e.g. 50 and 币 give 50币.
            if (IpayAccountApi.getInstance().mBalance > 0) {
                reasonView.setText(context
                                           .getString(ResourceHelper.getStringId(context,
                                                                               "aipay_register_tips"),
                                                      new Object[]{
                                                              IpayAccountApi.getInstance().mBalance
                                                              + new PrefsHelper(context)
                                                                      .getString("yingyongdou_unit",
                                                                                 "币")}));
                registerView.setText(ResourceHelper.getStringId(context, "aipay_register_for_balance"));
                registerView.setOnClickListener(new AccountRegisterListener(AccountView.this));
            } else {
                reasonView.setText(ResourceHelper.getStringId(context, "aipay_register_tips0"));
                registerView.setText(ResourceHelper.getStringId(context, "aipay_register_for_acconut"));

                // A zero or negative balance leads to the login flow instead of registration.
                registerView.setOnClickListener(new AccountLoginListener(AccountView.this));
            }
        }

        // Opening straight on page 1 needs the list at once, since no click on the charge link
        // will start the load.
        if (startPage == 1) {
            loadChargeList();
        }
        ReportTracker.report("24200", null);
    }

    /**
     * Fills the charge-method list from the cached reply if there is one. Otherwise it sends a
     * ChargeListRequest, which caches the reply and then calls the same callback.
     */
    private void loadChargeList() {
        final ChargeListCallback callback = new ChargeListCallback() {
            public final void onDone() {
                // With no cached reply, or one whose statusCode is 0, the adapter is left as it
                // is.
                if (MyApplication.getInstance().mGetChargeListMsgResponse == null
                    || MyApplication.getInstance().mGetChargeListMsgResponse.statusCode == 0) {
                    return;
                }
                List<PayMethod> list = new ArrayList<PayMethod>();
                for (PayAccount payAccount : MyApplication.getInstance().mGetChargeListMsgResponse.accounts) {
                    // Accounts of types PayMethod does not support are dropped; each one kept is
                    // copied field by field into a new PayMethod.
                    if (PayMethod.isSupportedType(payAccount.accountType)) {
                        PayMethod payMethod = new PayMethod();
                        payMethod.accountType = payAccount.accountType;
                        payMethod.accountDesc = payAccount.accountDesc;
                        payMethod.payAccountInfo = payAccount.info;
                        payMethod.subAccounts = payAccount.channels;
                        payMethod.rechargeRate = payAccount.feeRate;
                        payMethod.minPayFee = payAccount.minRechargeFee;
                        list.add(payMethod);
                    }
                }
                items.clear();
                items.addAll(list);
                // The adapter gets the same list instance on every load, which is why items is
                // refilled in place.
                payTypeAdapter.update(items, 0, AccountView.this);
                ReportTracker.report("24301", null);
            }
        };
        // Once MyApplication holds a reply, each later call uses it and sends no new request.
        if (MyApplication.getInstance().mGetChargeListMsgResponse != null) {
            callback.onDone();
            return;
        }
        ChargeListMsgRequest request = new ChargeListMsgRequest();
        // This line and submitOrder both cast the context to Activity, so the view must be built
        // on one.
        request.encryptedKey = DesProxy.encrypt(NetworkUtil.getNetworkId((Activity) context),
                                                OpenIdManager.getInstance().getRANDOM_KEY());
        PaymentManager.getInstance().submitOrder((Activity) context, request,
                                                 new ChargeListRequest(this, (Activity) context,
                                                                       "正在获取充值列表, 请稍侯...",
                                                                       callback));
    }

    /**
     * Only pages 0 and 1 change anything. The title and the charge entry follow the page; page 0
     * shows the charge entry only when the wallet is supported.
     */
    void showPage(int page) {
        switch (page) {
        case 0:
            scrollView.setVisibility(View.VISIBLE);
            payTypeList.setVisibility(View.GONE);
            titleBar.setTitle(ResourceHelper.getStringId(context, "aipay_account"));
            chargeView.setVisibility(MyApplication.getInstance().isSupportWallet ? View.VISIBLE : View.INVISIBLE);
            break;
        case 1:
            scrollView.setVisibility(View.GONE);
            payTypeList.setVisibility(View.VISIBLE);
            titleBar.setTitle(ResourceHelper.getStringId(context, "aipay_charge"));
            // On page 1 the charge link is set to GONE, so it takes no space, whereas page 0 only
            // makes it INVISIBLE when the wallet is unsupported.
            chargeView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Back from page 1 pops the whole view when it opened on page 1. Otherwise it returns to page
     * 0 and redraws the balance. Here refresh runs only when startPage is not 1, so it does
     * not pop a second time.
     */
    public final void goBack() {
        switch (currentPage) {
        case 0:
            PayPageHost.getInstance().pop();
            break;
        case 1:
            if (startPage == 1) {
                PayPageHost.getInstance().pop();
                break;
            }
            // currentPage is reset before refresh so the next back press sees page 0 and pops the
            // view.
            currentPage = 0;
            showPage(currentPage);
            refresh();
            break;
        default:
            break;
        }
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    /**
     * Redraws only the balance text, with the same divide-by-10 rule as the constructor. When the
     * view opened on page 1, this call also pops it.
     */
    public final void refresh() {
        balanceView.setText(new BigDecimal(IpayAccountApi.getInstance().mBalance).divide(new BigDecimal(10))
                                    .toString());

        if (startPage == 1) {
            PayPageHost.getInstance().pop();
        }
    }

    /**
     * A null selection is ignored. Types 8 and 2 post what 5 with a pair of booleans under
     * account_view_param: whether the view opened on page 1, and whether payItem has type 7. Any
     * other type posts what 3 with no extras; arg1 is ChannelPay.FLAG_NOT_SET in each branch.
     */
    public final void onSelect(PayMethod payMethod) {
        if (payMethod == null) {
            return;
        }
        Message message;
        switch (payMethod.accountType) {
        case 8:
            message = new Message();
            message.what = 5;
            message.obj = payMethod;
            message.arg1 = ChannelPay.FLAG_NOT_SET;
            Bundle bundle = new Bundle();
            boolean[] array = new boolean[2];
            // For example, opened on page 1 with a type-7 payItem the array is {true, true}; with
            // payItem null the second flag is false.
            array[0] = startPage == 1;
            array[1] = (payItem != null && payItem.accountType == 7);
            bundle.putBooleanArray("account_view_param", array);
            message.setData(bundle);
            PayPageHost.getInstance().postMessage(message);
            return;
        // Builds the same message and extras as type 8.
        case 2:
            message = new Message();
            message.what = 5;
            message.obj = payMethod;
            message.arg1 = ChannelPay.FLAG_NOT_SET;
            Bundle bundle1 = new Bundle();
            boolean[] array1 = new boolean[2];
            array1[0] = startPage == 1;
            array1[1] = (payItem != null && payItem.accountType == 7);
            bundle1.putBooleanArray("account_view_param", array1);
            message.setData(bundle1);
            PayPageHost.getInstance().postMessage(message);
            return;
        default:
            message = new Message();
            message.what = 3;
            message.obj = payMethod;
            message.arg1 = ChannelPay.FLAG_NOT_SET;
            PayPageHost.getInstance().postMessage(message);
            return;
        }
    }
}
