/*
 * Builds the payment method screen from the pricing response held by MyApplication: it shows the
 * app name, ware name, price, optional notices and fee item, then sorts the filtered pay methods
 * into a directly shown list and a list revealed by "more". visiblePayTypes, hiddenPayTypes and
 * showType are shared state: refreshPayTypes rebuilds them, the click listener extends them, and
 * PayTypeAdapter.update renders them. Picking a method in onSelect stores its amount in
 * mFinalPrice, then posts a message to PayPageHost (types 2 and 8), pays from the cached balance
 * through ChannelPay (type 7), or hands off to PluginHandler (all others). Changing the fee item
 * writes the new current price info before the lists are rebuilt.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultListener;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PluginHandler;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.model.PriceInfo;
import com.fentenix.pay.mobile.model.TitleDetail;
import com.fentenix.pay.mobile.protocol.request.AccountPayRequest;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.ActionListDialog;
import com.fentenix.ui.dialog.CustomDialog;
import com.fentenix.ui.dialog.TitleBar;
import com.fentenix.ui.paytype.FeeInfoAdapter;
import com.fentenix.ui.paytype.PayTypeAdapter;
import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.ui.view.ViewHolderListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the adapter's selection listener through onSelect and as a ViewHolderListener whose
 * refresh re-renders the current lists without rebuilding them.
 */
public class PayHubView extends RelativeLayout implements PayTypeAdapter.OnPayTypeListener, ViewHolderListener {
    private final static String TAG = PayHubView.class.getSimpleName();
    Context context;
    /**
     * Reads last_pety_type_key to pin the last used method, and is_aipay_show_confirm_dlg to
     * decide whether balance payment asks first; the plugin result path writes last_pety_type_key
     * through this helper.
     */
    private PrefsHelper prefs;
    private TitleBar titleBar;
    private ListView payTypeListView;
    private TextView appNameView;
    private TextView waresNameView;
    TextView priceView;
    /**
     * feeListView and feeListFrame are bound only when SDKApi.mScreenType is 0 and stay null
     * otherwise; the click listener touches them only in that same branch.
     */
    ListView feeListView;
    FrameLayout feeListFrame;
    ImageView feeMoreIcon;
    private LinearLayout feeInfoLayout;
    TextView feeTypeView;
    LinearLayout noticeLayout;
    private ImageView noticeCloseIcon;
    private TextView noticeView;
    TextView moreView;
    /**
     * The list the adapter renders; refreshPayTypes refills it, and the "more" click appends
     * hiddenPayTypes to it.
     */
    List<PayMethod> visiblePayTypes = new ArrayList<PayMethod>();
    List<PayMethod> hiddenPayTypes = new ArrayList<PayMethod>();
    PayTypeAdapter payTypeAdapter;
    // 支付方式列表的显示类型
    int showType = 0;


    /**
     * Requires MyApplication's mPricingMessageResponse and its current price info to be set before
     * construction, since both are dereferenced with no null check.
     */
    public PayHubView(Context context) {
        super(context);
        this.context = context;
        prefs = new PrefsHelper(context);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // 加载布局
        if (SDKApi.mScreenType == 0) {
            // Screen type 0 inflates the layout that carries an inline fee list; it starts hidden
            // and opens only when the fee row is tapped.
            LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutId(context, "aipay_pay_hub_h"), this);
            feeListView = (ListView) findViewById(ResourceHelper.getId(context, "lv_feeinfo_aipay"));
            feeListFrame = (FrameLayout) findViewById(ResourceHelper.getId(context,
                    "fl_feeinfo_aipay"));
            feeListFrame.setVisibility(View.GONE);
        } else {
            // Any other screen type uses a layout without the inline list, so fee choice goes
            // through ActionListDialog instead.
            LayoutInflater.from(context).inflate(
                    ResourceHelper.getLayoutId(context, "aipay_pay_hub_v"), this);
        }
        // 初始化视图
        titleBar = new TitleBar(this.context,
                findViewById(ResourceHelper.getId(context, "v_title_bar_aipay")));
        titleBar.showImageTitle();
        // The right button, "more" text, notice close icon and fee row all share clickListener,
        // which tells them apart by view id.
        titleBar.setRightButton(
                ResourceHelper.getDrawableId(context, "aipay_account_register_selector"),
                clickListener);
        payTypeListView = (ListView) findViewById(ResourceHelper.getId(context, "ll_paytype_aipay"));
        appNameView = (TextView) findViewById(ResourceHelper.getId(context, "tv_appname_aipay"));
        waresNameView = (TextView) findViewById(ResourceHelper.getId(context, "tv_wares_name_aipay"));
        priceView = (TextView) findViewById(ResourceHelper.getId(context, "tv_price_aipay"));
        moreView = (TextView) findViewById(ResourceHelper.getId(context, "tv_more_aipay"));
        moreView.setOnClickListener(clickListener);
        noticeLayout = (LinearLayout) findViewById(ResourceHelper.getId(context, "ll_notice_aipay"));
        noticeView = (TextView) findViewById(ResourceHelper.getId(context, "tv_notice_aipay"));
        noticeCloseIcon = (ImageView) findViewById(ResourceHelper.getId(context,
                "iv_notice_del_aipay"));
        noticeCloseIcon.setOnClickListener(clickListener);
        feeTypeView = (TextView) findViewById(ResourceHelper.getId(context, "tv_feetype_aipay"));
        feeMoreIcon = (ImageView) findViewById(ResourceHelper.getId(context,
                "iv_more_feeinfo_aipay"));
        feeInfoLayout = (LinearLayout) findViewById(ResourceHelper.getId(context,
                "ll_feeinfo_aipay"));
        feeInfoLayout.setOnClickListener(clickListener);

        // 加载数据
        payTypeAdapter = new PayTypeAdapter(this.context, false);
        PricingMessageResponse pm = MyApplication.getInstance().mPricingMessageResponse;
        appNameView.setText(pm.getAppName());
        waresNameView.setText(pm.getWaresName());
        // computeAmount yields an integer in hundredths; dividing by 100 leaves at most two
        // decimals, so setScale(2) only pads and never needs rounding, e.g. 1000 shows "10.00元"
        // and 5 shows "0.05元".
        priceView.setText(new BigDecimal(ChannelPay.computeAmount(pm.getCurrentPriceInfo()) + "")
                .divide(new BigDecimal(100)).setScale(2).toString() + "元");

        // The expand icon appears only when there is more than one fee item to switch to, matching
        // the early return in the fee click handler.
        if (pm.getPriceInfos().size() > 1) {
            feeMoreIcon.setVisibility(View.VISIBLE);
        } else {
            feeMoreIcon.setVisibility(View.GONE);
        }

        if (pm.noticeCount > 0) {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeView.setText(getNoticeText());
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        PriceInfo defaultPriceInfo = pm.getCurrentPriceInfo();
        feeTypeView.setText(defaultPriceInfo.getName());
        // refreshPayTypes must run before update so the lists and showType are filled when the
        // adapter first renders.
        refreshPayTypes(defaultPriceInfo);
        payTypeListView.setAdapter(payTypeAdapter);
        payTypeAdapter.update(visiblePayTypes, showType, this);
    }

    /**
     * Joins every notice into one line, prefixing title and detail with four spaces each, e.g.
     * notices (A, B) and (C, D) give "    A    B    C    D".
     */
    private static String getNoticeText() {
        StringBuilder sb = new StringBuilder();
        List<TitleDetail> titleAndDetail = new ArrayList<TitleDetail>();
        titleAndDetail.addAll(MyApplication.getInstance().mPricingMessageResponse.notices);
        for (TitleDetail td : titleAndDetail) {
            sb.append("    " + td.getTitle()).append("    " + td.getDetail());
        }
        return sb.toString();
    }

    /**
     * 刷新各种支付方式，分为直接显示的和点击“更多”后才显示的
     *
     * @param price
     */
    private void refreshPayTypes(PriceInfo price) {
        // Both lists are reused on each fee change, so clearing them and resetting showType to 0
        // keeps stale or duplicate methods out of the new result.
        visiblePayTypes.clear();// 先清除
        hiddenPayTypes.clear();
        showType = 0;// 先重置

        // Holds the account type of the last successful payment, written by the plugin result path
        // and by doPay (always 7 there).
        int lastAccountType = prefs.getInt("last_pety_type_key");
        ArrayList<PayMethod> payTypes = MyApplication.getInstance().mPricingMessageResponse
                .getPayMethods();
        int realPrice;
        if (price.getMode() == 0)
            realPrice = MyApplication.getInstance().price;
        else
            realPrice = price.getPrice();

        // Every filtered method ends in exactly one list: pinned visible, visible by its type
        // rule, or hidden.
        List<PayMethod> filteredPayTypes = PayMethod.filterAccounts(context,payTypes);
        for (PayMethod payType : filteredPayTypes) {
            // The last used type goes to index 0 with showType 2 and skips the switch, unless a
            // sufficient type 7 method already claimed the screen (showType 1); for type 7 it also
            // needs amount to cover computeAmount for the current price info.
            boolean isVisible = false;
            // 检查是否是最后一次使用的支付方式
            if (lastAccountType == payType.getAccountType()
                    && showType != 1
                    && (lastAccountType != 7 || payType.amount <= ChannelPay
                            .computeAmount(payType,
                                    MyApplication.getInstance().mPricingMessageResponse
                                            .getCurrentPriceInfo()))) {
                if (visiblePayTypes.size() > 0) {
                    visiblePayTypes.add(0, payType);
                } else {
                    visiblePayTypes.add(payType);
                }
                showType = 2;
                continue;
            }
            // Only types 7 and 15 can be visible through the switch; the default case leaves every
            // other type for the hidden list.
            switch (payType.getAccountType()) {
                case 7:
                    // The cost is computed from the current price info on the shared response, not
                    // from the price argument, so callers must set the current price info first.
                    int aibeiPrice = ChannelPay.computeAmount(payType,
                            MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo());
                    DebugLogger.log(payType.amount + " " + aibeiPrice);
                    // Equal amount is enough: amount 500 against a cost of 600 hides the method,
                    // while 600 against 600 shows it.
                    if (payType.amount < aibeiPrice) {
                        isVisible = false;
                        // 余额低于计费点的钱时，不显示
                    } else {
                        // 余额足够时，只显示该支付方式
                        hiddenPayTypes.addAll(visiblePayTypes);
                        visiblePayTypes.clear();
                        visiblePayTypes.add(payType);
                        isVisible = true;
                        showType = 1;
                        DebugLogger.log("mShowType == PaytypeAdapter.TYPE_AIBEI");
                    }
                    break;
                case 15:
                    // Type 15 is shown only when it has a sub account and no type 7 method has
                    // taken the screen alone.
                    if (showType != 1 && payType.hasSubAccount()) {
                        visiblePayTypes.add(payType);
                        isVisible = true;
                    }
                    break;
                default:
                    break;
            }

            if (!isVisible) {
                hiddenPayTypes.add(payType);
            }
        }

        // When something is visible the "more" text offers the rest; when nothing is, all hidden
        // methods are shown at once and "more" is removed.
        if (visiblePayTypes.size() > 0) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
            visiblePayTypes.addAll(hiddenPayTypes);
        }

    }

    /**
     * 选择支付方式后，进入对应的支付流程
     */
    @Override
    public final void onSelect(final PayMethod payMethod) {
        // Nothing happens for a null method or when the pricing response is missing.
        if (payMethod == null)
            return;
        if (null == MyApplication.getInstance().mPricingMessageResponse) {
            return;
        }
        DebugLogger.log(payMethod.accountType + "");
        // mFinalPrice is set before branching because payWithBalance and doPay both read it later.
        MyApplication.getInstance().mFinalPrice = ChannelPay.computeAmount(payMethod, MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo());
        switch (payMethod.accountType) {
            case 2:
            case 8:
                // Types 2 and 8 do not pay here; they post message 5 with the method, FLAG_SET and
                // the boolean pair under "account_view_param" for PayPageHost to handle.
                Message msg = PayPageHost.getInstance().getHandler().obtainMessage();
                msg.what = 5;
                msg.obj = payMethod;
                msg.arg1 = ChannelPay.FLAG_SET;
                Bundle data = new Bundle();
                boolean[] args = new boolean[2];
                args[0] = true;
                args[1] = false;
                data.putBooleanArray("account_view_param", args);
                msg.setData(data);
                PayPageHost.getInstance().postMessage(msg);
                break;
            case 7:
                payWithBalance(payMethod);
                break;
            default:
                // The plugin reports back through onPayResult; only code 1001 records the method
                // as last used, so the next refreshPayTypes pins it first.
                PluginHandler.startPay((Activity) context, false, payMethod.accountType,
                        MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo(), payMethod, 0, new PayResultListener() {
                            @Override
                            public void onPayResult(int code, String transId, int balance) {
                                if (code == 1001) {
                                    prefs.putInt("last_pety_type_key", payMethod.accountType);

                                    // The flag is raised only for a type 15 method that had no sub
                                    // account when the payment succeeded.
                                    if (payMethod.accountType == 15 && !payMethod.hasSubAccount()) {
                                        MyApplication.getInstance().isFastpaySuccesWithCardBinded = true;
                                    }
                                    PayPageHost.getInstance().mCallback.startRegister();
                                } else if (code == 1004) {
                                    PayPageHost.getInstance().mCallback.retryPay();
                                } else if (code == 10032) {
                                    // 不做处理
                                } else if (code == 1003) {
                                    PayPageHost.getInstance().popAll();
                                } else {
                                    PayPageHost.getInstance().mCallback.onPayFail();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * 使用账户余额支付，余额不足时提示
     *
     * @param payMethod
     */
    final void payWithBalance(final PayMethod payMethod) {
        // Shortage is a non-positive balance or a final price above it; equal passes, e.g. balance
        // 600 and price 600 pays while balance 500 blocks.
        if (IpayAccountApi.getInstance().mBalance <= 0
                || MyApplication.getInstance().mFinalPrice > IpayAccountApi.getInstance().mBalance) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle("提示")
                    .setMessage(ResourceHelper.getString(context, "aipay_v_balance_laking"))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the shortage prompt posts message 7 with arg1 1 and the
                            // method; the title bar button posts message 7 with arg1 0 and no
                            // object.
                            ReportTracker.report("22203", null);
                            Message msg = new Message();
                            msg.what = 7;
                            msg.arg1 = 1;
                            msg.obj = payMethod;
                            PayPageHost.getInstance().postMessage(msg);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        } else {
            // The tip shows both values divided by 10, not 100 as the price label does; division
            // by 10 always ends exactly, e.g. 600 gives "60" and 605 gives "60.5".
            BigDecimal priceDecimal = new BigDecimal(MyApplication.getInstance().mFinalPrice)
                    .divide(new BigDecimal(10));
            BigDecimal balanceDecimal = new BigDecimal(IpayAccountApi.getInstance().mBalance)
                    .divide(new BigDecimal(10));
            // The confirmation dialog appears only when the stored flag equals "true", ignoring
            // case; with no stored value the default "false" pays at once.
            if ("true".equalsIgnoreCase(prefs.getString("is_aipay_show_confirm_dlg", "false"))) {
                ReportTracker.report("22207", null);
                // The format string receives the balance first, then the price.
                String showMsg = String.format(
                        ResourceHelper.getString(context, "aipay_v_balance_tips"),
                        balanceDecimal.toString(), priceDecimal.toString());
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle("提示").setMessage(showMsg)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReportTracker.report("22201", null);
                                dialog.cancel();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportTracker.report("22202", null);
                        doPay(payMethod);
                        dialog.dismiss();
                    }
                }).create();
            } else {
                doPay(payMethod);
            }
        }
    }

    /**
     * Sends an account payment for the current transaction and price id with mFinalPrice as the
     * amount; prepare is called before the request is passed to ChannelPay.
     */
    private void doPay(final PayMethod payMethod) {
        AccountPayRequest request = new AccountPayRequest();
        request.setTransId(MyApplication.getInstance().mPricingMessageResponse.getTransId());
        request.setPriceId(MyApplication.getInstance().mPricingMessageResponse.getCurrentPriceInfo().getId());
        request.setAmount(MyApplication.getInstance().mFinalPrice);
        request.prepare();

        ChannelPay pay = new ChannelPay();
        pay.pay((Activity) context, request, new PayCallback() {

            @Override
            public void onPayFinished(BaseResponse resp) {
                OrderResponse response = (OrderResponse) resp;
                // Status 0 counts as success: type 7 becomes the last used method and the local
                // balance is lowered by the same amount formula onSelect used, so later checks see
                // the spent balance.
                if (response.status == 0) {
                    ReportTracker.report("22204", null);
                    PrefsHelper prefs = new PrefsHelper((Activity) context);
                    prefs.putInt("last_pety_type_key", 7);

                    // 扣除本次支付的金额
                    IpayAccountApi.getInstance().mBalance -= ChannelPay.computeAmount(payMethod,
                            MyApplication.getInstance().mPricingMessageResponse
                                    .getCurrentPriceInfo());
                    PayPageHost.getInstance().mCallback.startRegister();
                    return;
                }
                // Code 106 carries the latest balance after the first colon, e.g. "x:350" sets
                // 350; with no colon, indexOf gives -1 and the whole message is parsed.
                if (response.getRetCode() == 106) {
                    HashMap<String, String> kv = new HashMap<String, String>();
                    kv.put("retcode", response.getRetCode() + "");
                    ReportTracker.report("22206", kv);
                    // 从返回信息中取出最新余额
                    IpayAccountApi.getInstance().mBalance = Integer.parseInt(response.message
                            .substring(response.message.indexOf(":") + 1));
                    refresh();
                    // Re-running the balance check shows the shortage prompt when the new balance
                    // no longer covers mFinalPrice, or pays again when it does.
                    payWithBalance(payMethod);// 重新判断是否能够支付
                    return;
                }
                // These four codes show the server text only for 217 and a fixed network message
                // otherwise; closing that dialog leaves the user on this screen without calling
                // onPayFail.
                if (response.getRetCode() == -2 || response.getRetCode() == -1 || response.getRetCode() == -99
                        || response.getRetCode() == 217) {
                    HashMap<String, String> kv = new HashMap<String, String>();
                    kv.put("retcode", response.getRetCode() + "");
                    ReportTracker.report("22206", kv);
                    String result = response.getRetCode() == 217 ? response.message : "网络连接失败，请检查网络！";
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setTitle("提示").setMessage(result).setCancelable(false)
                            .setNeutralButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                } else {
                    HashMap<String, String> kv = new HashMap<String, String>();
                    kv.put("retcode", response.getRetCode() + "");
                    ReportTracker.report("22206", kv);
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setTitle("提示").setMessage(response.message).setCancelable(false)
                            .setNeutralButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PayPageHost.getInstance().mCallback.onPayFail();
                                }
                            }).create();
                }
            }
        });
    }

    /**
     * Ids are resolved through ResourceHelper on each click and compared against the clicked
     * view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceHelper.getId(getContext(), "iv_rightbutton_aipay")) {
                ReportTracker.report("24000", null);
                Message msg = new Message();
                msg.what = 7;
                msg.arg1 = 0;
                msg.obj = null;
                PayPageHost.getInstance().postMessage(msg);
            } else if (id == ResourceHelper.getId(getContext(), "iv_notice_del_aipay")) {
                noticeLayout.setVisibility(View.GONE);
            } else if (id == ResourceHelper.getId(getContext(), "tv_more_aipay")) {
                // Hiding "more" keeps the hidden list from being appended twice until
                // refreshPayTypes shows it again; showType 1 becomes 3 and 2 becomes 4, while 0
                // stays.
                moreView.setVisibility(View.GONE);
                if (showType == 1) {
                    showType = 3;
                }
                if (showType == 2) {
                    showType = 4;
                }
                visiblePayTypes.addAll(hiddenPayTypes);
                payTypeAdapter.update(visiblePayTypes, showType, PayHubView.this);
            } else if (id == ResourceHelper.getId(getContext(), "ll_feeinfo_aipay")) {
                ReportTracker.report("21000", null);
                final List<PriceInfo> priceInfos = MyApplication.getInstance().mPricingMessageResponse
                        .getPriceInfos();
                // With no list or a single fee item there is nothing to switch to, so the tap is
                // ignored.
                if (priceInfos == null || priceInfos.size() <= 1)
                    return;

                List<String> prices = new ArrayList<String>();
                for (PriceInfo priceInfo : priceInfos) {
                    prices.add(priceInfo.getName());
                }

                // Screen type 0 opens the inline list from the inflated layout; other screen types
                // fall through to the dialog below.
                if (SDKApi.mScreenType == 0) {
                    feeListFrame.setVisibility(View.VISIBLE);
                    feeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            feeTypeView.setText(priceInfos.get(position).getName());
                            // The current price info must change before refreshPayTypes runs,
                            // because its balance checks read the current price info rather than
                            // its argument.
                            MyApplication.getInstance().mPricingMessageResponse
                                    .setCurrentPriceInfo((priceInfos.get(position)));
                            // Same amount and format as the constructor: 990 displays "9.90元".
                            priceView.setText(new BigDecimal(ChannelPay.computeAmount(priceInfos.get(position)) + "")
                                    .divide(new BigDecimal(100)).setScale(2).toString() + "元");
                            feeListFrame.setVisibility(View.GONE);
                            refreshPayTypes(priceInfos.get(position));
                            payTypeAdapter.update(visiblePayTypes, showType, PayHubView.this);
                        }
                    });
                    // A fresh adapter is built from the fee names on each tap, so positions always
                    // line up with priceInfos.
                    FeeInfoAdapter feeInfoAdapter = new FeeInfoAdapter(context, prices);
                    feeListView.setAdapter(feeInfoAdapter);
                    feeInfoAdapter.notifyDataSetChanged();
                    return;
                }

                // Mirrors the inline branch: the same four updates run when a dialog item is
                // picked, and the dialog is anchored to the expand icon with offset 0.
                final ActionListDialog actionDialog = new ActionListDialog(context);
                actionDialog.setItems(prices, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        feeTypeView.setText(priceInfos.get(position).getName());
                        MyApplication.getInstance().mPricingMessageResponse
                                .setCurrentPriceInfo((priceInfos.get(position)));
                        priceView.setText(new BigDecimal(ChannelPay.computeAmount(priceInfos.get(position)) + "")
                                .divide(new BigDecimal(100)).setScale(2).toString() + "元");
                        actionDialog.dismiss();
                        refreshPayTypes(priceInfos.get(position));
                        payTypeAdapter.update(visiblePayTypes, showType, PayHubView.this);
                    }
                });
                actionDialog.showAnchored(feeMoreIcon, 0);
            }
        }
    };

    /**
     * 刷新支付方式列表
     */
    @Override
    public final void refresh() {
        // Re-renders the lists and showType as they stand without recomputing them; doPay calls
        // this after code 106 updates the balance.
        DebugLogger.log("refresh");
        payTypeAdapter.update(visiblePayTypes, showType, PayHubView.this);
    }
}
