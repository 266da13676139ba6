/*
 * Starts payment requests and computes the integer amount to charge. The three entry points each
 * stamp a pay type on the shared MyApplication instance, copy the static customData into the
 * request's transData when it is non-empty, and hand the request to a different PaymentManager
 * submit call together with a BasePayDialog subclass. Each dialog's onPayFinished turns the server
 * reply into an OrderResponse before invoking the caller's PayCallback. The amount helpers choose
 * between the application-wide price and the PriceInfo price by mode, and always take Quantity
 * from MyApplication.
 */
package com.fentenix.pay.mobile.iapppaysecservice.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.callback.BasePayDialog;
import com.fentenix.pay.mobile.iapppaysecservice.callback.PayCallback;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DecimalMath;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.model.PriceInfo;
import com.fentenix.pay.mobile.protocol.request.OrderRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.OrderResponse;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.CustomDialog;

import java.math.BigDecimal;
import java.util.HashMap;

public class ChannelPay {
    static final String TAG = ChannelPay.class.getSimpleName();
    /**
     * Static and shared by every instance and by the static startCardPay, so whatever value is set
     * here is attached to every later request until it is changed.
     */
    public static String customData = "";
    public static int FLAG_NOT_SET = 0;
    public static int FLAG_SET = 1;

    /**
     * Returns price × Quantity × discount ÷ 100, truncated to an int. For example, price 17,
     * Quantity 3 and discount 25 give 1275 ÷ 100 = 12.75, which returns 12.
     */
    public static int computeAmount(PayMethod mPayMethod, PriceInfo priceInfo) {
        BigDecimal amount = BigDecimal.valueOf(0);
        // Mode 0 takes the price from the MyApplication singleton; any other mode uses the price
        // carried by priceInfo.
        if (0 == priceInfo.getMode()) {
            try {
                BigDecimal price = DecimalMath.multiplyAll(String.valueOf(MyApplication.getInstance().price), String.valueOf(MyApplication.getInstance().Quantity), String.valueOf(mPayMethod.getDiscount()));
                // Dividing by 100 always yields a terminating decimal, so this unrounded divide
                // cannot throw for lack of a rounding mode.
                amount = price.divide(new BigDecimal("100"));
                // Sets a floor of 1 when the truncated value is zero. For example, price 1,
                // Quantity 1 and discount 50 give 0.5, which truncates to 0 and so becomes 1.
                if (amount.intValue() == 0) {
                    amount = BigDecimal.valueOf(1);
                }
            } catch (Exception ex) {
                // Any exception from building or multiplying the operands returns -1, which lets
                // callers tell a failed computation from a real amount.
                amount = BigDecimal.valueOf(-1);
            }
        } else {
            try {
                BigDecimal price = DecimalMath.multiplyAll(String.valueOf(priceInfo.getPrice()), String.valueOf(MyApplication.getInstance().Quantity), String.valueOf(mPayMethod.getDiscount()));
                amount = price.divide(new BigDecimal("100"));
                if (amount.intValue() == 0) {
                    amount = BigDecimal.valueOf(1);
                }
            } catch (Exception ex) {
                amount = BigDecimal.valueOf(-1);
            }
        }
        // intValue drops the fractional part without rounding, so 12.99 becomes 12.
        return amount.intValue();
    }

    /**
     * Same branching as the discounted overload but returns price × Quantity with no discount and
     * no division by 100. For example, 5 × 3 returns 15, and a product that truncates to 0 returns
     * 1.
     */
    public static int computeAmount(PriceInfo priceInfo) {
        BigDecimal amount = BigDecimal.valueOf(0);
        if (0 == priceInfo.getMode()) {
            try {
                BigDecimal price = DecimalMath.multiplyAll(String.valueOf(MyApplication.getInstance().price), String.valueOf(MyApplication.getInstance().Quantity));
                amount = price;
                if (amount.intValue() == 0) {
                    amount = BigDecimal.valueOf(1);
                }
            } catch (Exception ex) {
                amount = BigDecimal.valueOf(-1);
            }
        } else {
            try {
                BigDecimal price = DecimalMath.multiplyAll(String.valueOf(priceInfo.getPrice()), String.valueOf(MyApplication.getInstance().Quantity));
                amount = price;
                if (amount.intValue() == 0) {
                    amount = BigDecimal.valueOf(1);
                }
            } catch (Exception ex) {
                amount = BigDecimal.valueOf(-1);
            }
        }
        return amount.intValue();
    }

    /**
     * Sets the global pay type to 7 before submitting, so code reading mPayType while the request
     * is in flight sees this value.
     */
    public final void pay(Activity context, OrderRequest orderRequest,
            final PayCallback callback) {
        MyApplication.getInstance().mPayType = 7;
        if (!PriceFormatter.isEmpty(customData)) {
            orderRequest.transData = customData;
        }
        PaymentManager.getInstance().submitPayment(context, orderRequest,
                new BasePayDialog(context, StringResources.getInstance(context).getString("pay_paying")) {

                    @Override
                    public final void onPayFinished(BaseResponse response) {
                        DebugLogger.log("order  response = " + response.toString());
                        DebugLogger.log("order  response.getRetCode() = " + response.getRetCode());
                        // The superclass runs before the response is converted, so its dialog
                        // handling happens before the caller's callback.
                        super.onPayFinished(response);
                        OrderResponse preOrderResponse = new OrderResponse();
                        // On failure, errorMsg is copied into both errorMsg and message of the new
                        // OrderResponse, so callers can read either field.
                        if (response.retCode != 0) {
                            preOrderResponse.retCode = response.retCode;
                            preOrderResponse.errorMsg = response.errorMsg;
                            preOrderResponse.message = response.errorMsg;
                        } else {
                            // The success path casts the reply, so it assumes submitPayment
                            // delivers an OrderResponse whenever retCode is 0; any other type
                            // would throw ClassCastException here.
                            preOrderResponse = (OrderResponse) response;
                        }
                        callback.onPayFinished(preOrderResponse);
                    }
                });
    }

    /**
     * Unlike pay, the pay type comes from the request itself, and removeTransdata lets the caller
     * keep customData off this request. The request goes through submitSign.
     */
    public final void startPay(final Activity context,
            boolean removeTransdata, OrderRequest preOrderRequest,
            final PayCallback callback) {

        // Fills in a fixed default terminalId when none was set, so the request never goes out
        // with an empty one.
        if (TextUtils.isEmpty(preOrderRequest.terminalId)) {
            preOrderRequest.terminalId = "00000000000000000000000";
        }
        MyApplication.getInstance().mPayType = preOrderRequest.payType;
        // customData is copied only when removeTransdata is false and customData is non-empty;
        // otherwise the request keeps whatever transData it already had.
        if (!removeTransdata && !PriceFormatter.isEmpty(customData)) {
            preOrderRequest.transData = customData;
        }
        PaymentManager.getInstance().submitSign(context, preOrderRequest,
                new BasePayDialog(context, "正在生成交易订单，请稍候...") {

                    @Override
                    public final void onPayFinished(BaseResponse response) {
                        DebugLogger.log("order  response = " + response.toString());
                        DebugLogger.log("order  response.getRetCode() = " + response.getRetCode());
                        super.onPayFinished(response);
                        OrderResponse preOrderResponse = new OrderResponse();
                        // The report map holds a single entry, the retCode in string form.
                        if (0 != response.retCode) { // error report
                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("retcode", response.getRetCode()
                                    + "");
                            // The switch reads mCurPayType, not the mPayType set just above, so
                            // the event id follows the current pay type. Values not listed here
                            // send no report.
                            switch (MyApplication.getInstance().mCurPayType) {
                                case 9:
                                case 21:
                                    ReportTracker.report(
                                            "22451",
                                            paramsMap);
                                    break;
                                case 1:
                                case 20:
                                    ReportTracker.report(
                                            "22351",
                                            paramsMap);
                                    break;
                                case 15:
                                    ReportTracker.report(
                                            "22551",
                                            paramsMap);
                                    break;
                                case 22:
                                    ReportTracker.report(
                                            "22151",
                                            paramsMap);
                                    break;
                            }
                        }
                        // An expired session (9) also shows its dialog. A failed response is copied
                        // into a fresh response of the expected type, so the callback's cast-free
                        // contract holds. Only a zero retCode hands on the server object itself.
                        if (9 == response.retCode) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(
                                    context);
                            builder.setTitle("提示")
                                    .setMessage("会话已经失效，请重新支付!")
                                    .setCancelable(false)
                                    .setNeutralButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                        }
                        if (response.retCode != 0) {
                            preOrderResponse.retCode = response.retCode;
                            preOrderResponse.errorMsg = response.errorMsg;
                            preOrderResponse.message = response.errorMsg;
                        } else {
                            preOrderResponse = (OrderResponse) response;
                        }
                        callback.onPayFinished(preOrderResponse);
                    }
                });
    }

    /**
     * Static, unlike pay and startPay, so it can be called without an instance. It uses
     * submitPrepay but otherwise handles customData and the reply the same way startPay does.
     */
    public static void startCardPay(final Activity context,
            boolean removeTransdata, OrderRequest cardPreOrderRequest,
            final PayCallback callback) {
        MyApplication.getInstance().mPayType = cardPreOrderRequest.payType;
        if (!removeTransdata && !PriceFormatter.isEmpty(customData)) {
            cardPreOrderRequest.transData = customData;
        }
        String msg;
        // An empty orderId selects the charging message key, and a present one selects the paying
        // key, so the dialog text depends only on whether the order already exists.
        if (TextUtils.isEmpty(cardPreOrderRequest.orderId)) { // 充值
            msg = StringResources.getInstance(context).getString(
                    "pay_shenzhoufu_charging");
        } else {
            msg = StringResources.getInstance(context).getString(
                    "pay_shenzhoufu_paying");
        }
        PaymentManager.getInstance().submitPrepay(context,
                cardPreOrderRequest,
                new BasePayDialog(context, msg) {

                    @Override
                    public final void onPayFinished(BaseResponse response) {
                        // Here the superclass call comes before the logging, whereas the other two
                        // handlers log first.
                        super.onPayFinished(response);
                        DebugLogger.log("order  response = " + response.toString());
                        DebugLogger.log("order  response.getRetCode() = " + response.getRetCode());
                        OrderResponse cartPayPreResponse = new OrderResponse();
                        if (response.retCode != 0) {
                            cartPayPreResponse.retCode = response.retCode;
                            cartPayPreResponse.errorMsg = response.errorMsg;
                            cartPayPreResponse.message = response.errorMsg;
                        } else {
                            cartPayPreResponse = (OrderResponse) response;
                        }
                        callback.onPayFinished(cartPayPreResponse);
                    }
                });
    }
}
