/*
 * Polls the payment backend for the final result of one transaction and hands the outcome to a
 * PayResultListener as a numeric code plus the user's balance. The constructor reads the polling
 * interval and retry budget from PrefsHelper. queryPayResult builds the request and a
 * BasePayDialog callback, then posts message 2, and the handler turns each such message into a
 * PaymentManager.submitRecharge call. The callback sorts each response by return code and status:
 * it either schedules a delayed retry while the budget lasts, shows a timeout dialog offering
 * retry or cancel, or finishes with a toast or dialog and a listener code. The handler, the
 * callback and the dialog buttons all share pendingQuery, callback and remainingRetries.
 */
package com.fentenix.pay.mobile.iapppaysecservice.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.pay.mobile.iapppaysecservice.PaymentManager;
import com.fentenix.pay.mobile.iapppaysecservice.callback.BasePayDialog;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayResultListener;
import com.fentenix.pay.mobile.iapppaysecservice.res2jar.StringResources;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;
import com.fentenix.pay.mobile.protocol.request.QueryResultRequest;
import com.fentenix.pay.mobile.protocol.response.BaseResponse;
import com.fentenix.pay.mobile.protocol.response.QueryResultResponse;
import com.fentenix.plat.MyApplication;
import com.fentenix.ui.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 催支付结果 (重调查询)
 */
public class PayResultQuerier {

    static final String TAG = PayResultQuerier.class.getSimpleName();
    /**
     * Serves as the context for preferences, string resources, dialogs and toasts, and is passed
     * to every submitRecharge call.
     */
    Activity activity;
    /** 每次查询间隔 单位 毫秒 */
    int queryIntervalMillis;
    /** 查询最大次数 */
    int maxRetries = 3;
    /** 当前剩余查询次数 */
    volatile int remainingRetries;
    /**
     * When true, handleMessage drops a queued query message instead of submitting it. It is
     * volatile so a value written on another thread is seen when the handler runs.
     */
    private volatile boolean stopped = false;
    /**
     * Replaced on each queryPayResult call. The handler reads it when a message is delivered, so
     * responses go to the most recently built callback.
     */
    private BasePayDialog callback;
    private QueryResultRequest pendingQuery;
    /**
     * Read only in the constructor, for the query_pertime_period and query_max_times settings.
     */
    private PrefsHelper config;

    public static boolean enabled = false;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object. Every query submission, and therefore the dialogs and toasts that follow, starts
     * from that thread, so the querier should be built on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            // Only what == 2 triggers a query, and any other message is ignored. Both the first
            // query and every retry use this code.
            switch (msg.what) {
                case 2:
                    if (stopped) {
                        return;
                    }
                    // pendingQuery and callback are read when the message is delivered. A delayed
                    // retry therefore sends whatever the latest queryPayResult call stored, not
                    // the request that scheduled it.
                    PaymentManager.getInstance().submitRecharge(activity, pendingQuery, callback);
                    return;
            }
        }

    };

    /**
     * Reads the timing settings once, so later changes to the preferences do not affect an
     * existing querier.
     */
    public PayResultQuerier(Activity activity){
        this.activity = activity;
        config = new PrefsHelper(this.activity);
        // This fallback of 3 seconds applies only when the stored text fails to parse. A missing
        // key parses the default "5" and gives 5 seconds instead.
        int times = 3;
        try {
            times = Integer.parseInt(config.getString("query_pertime_period", "5"));
        } catch (Exception e) {
            DebugLogger.log("get param's delayMillions,  cause error=" + e.toString());
        }
        // Converts seconds to milliseconds. For example, "5" gives 5000 ms, while an unparseable
        // value such as "abc" keeps times at 3 and gives 3000 ms. A stored value above 2147483
        // overflows the int multiplication.
        queryIntervalMillis = times * 1000;
        int requestMaxTimes = 3;
        try {
            // A missing key and a parse failure both end up at 3 retries. A negative stored value
            // makes the `remainingRetries > 0` checks fail at once, so the first non-final
            // response goes straight to the timeout dialog.
            requestMaxTimes = Integer.parseInt(config.getString("query_max_times", "3"));
        } catch (Exception e) {
            DebugLogger.log("get param's requestMaxTimes cause error=" + e.toString());
        }
        maxRetries = requestMaxTimes;
        // With maxRetries 3, one query is sent at once and up to three delayed retries follow, so
        // there are four submissions before the timeout dialog appears.
        remainingRetries = maxRetries;
    }

    /**
     * Starts polling for transid. remainingRetries is not reset here, so a second call on the same
     * instance gets only what earlier polling left. Codes passed to listener: 1001 success, 1002
     * failure, 10032 for status 317 and unexpected return codes, 1004 for cancel and other final
     * statuses.
     */
    public final void queryPayResult(final boolean isCharge, final String transid, final PayResultListener listener) {
        DebugLogger.log("PayActivity", "queryPayResult()", "start query payResult");
        // Overwrites any earlier request, so a retry already queued from a previous call will now
        // query this transid.
        pendingQuery = new QueryResultRequest(transid);
        String msg;
        // isCharge chooses the progress text here and the timeout text later. It has no effect on
        // the request itself.
        if (isCharge) {
            msg = StringResources.getInstance(activity).getString("pay_querying_chargeresult");
        } else {
            msg = StringResources.getInstance(activity).getString("pay_querying_payresult");
        }
        // A new callback is built on each call and captures isCharge, transid and listener. Each
        // response from submitRecharge arrives in onPayFinished.
        callback = new BasePayDialog(activity, msg) {
            @Override
            public final void onPayFinished(BaseResponse response) {
                DebugLogger.log("pay response = " + response.toString());
                DebugLogger.log("pay response.getRetCode() = " + response.getRetCode());
                // Return code 0 means the query itself succeeded. The order's status inside the
                // response then decides the outcome. The cast assumes that responses to this
                // request are QueryResultResponse.
                if (response.getRetCode() == 0) {
                    QueryResultResponse ret = (QueryResultResponse)response;
                    handleQueryResult(ret);
                } else if (response.getRetCode() == 99){   // 继续查询
                    QueryResultResponse ret = (QueryResultResponse)response;
                    retryOrTimeout(ret.balance);
                } else if (response.getRetCode() == -2 || response.getRetCode() == -1 || response.getRetCode() == -99) {
                    // The budget is decremented before the retry is scheduled. When it reaches 0,
                    // the next such response skips this block and shows the timeout dialog.
                    if(remainingRetries > 0){
                        remainingRetries--;
                        handler.sendEmptyMessageDelayed(2, queryIntervalMillis);
                        return;
                    }

                    // The tracking event depends on the current pay type from MyApplication. Pay
                    // types 1 and 20 share one event, as do 9 and 21. Any type not listed reports
                    // nothing.
                    int curPayType = MyApplication.getInstance().mCurPayType;
                    switch (curPayType) {
                        case 1:
                        case 20:
                            ReportTracker.report("22343", null);
                            break;
                        case 2:
                            ReportTracker.report("22643", null);
                            break;
                        case 8:
                            ReportTracker.report("22743", null);
                            break;
                        case 9:
                        case 21:
                            ReportTracker.report("22443", null);
                            break;
                        case 15:
                            ReportTracker.report("22543", null);
                            break;
                        case 22:
                            ReportTracker.report("22143", null);
                            break;
                        default:
                            break;
                    }

                    // The dialog is not cancelable, so it can only be dismissed with one of its
                    // two buttons.
                    CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                    builder.setTitle("提示")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    int curPayType = MyApplication.getInstance().mCurPayType;
                                    switch (curPayType) {
                                        case 1:
                                        case 20:
                                            ReportTracker.report("22344", null);
                                            break;
                                        case 2:
                                            ReportTracker.report("22644", null);
                                            break;
                                        case 8:
                                            ReportTracker.report("22744", null);
                                            break;
                                        case 9:
                                        case 21:
                                            ReportTracker.report("22444", null);
                                            break;
                                        case 15:
                                            ReportTracker.report("22544", null);
                                            break;
                                        case 22:
                                            ReportTracker.report("22144", null);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Restores the full budget and queries again at once. After
                                    // this immediate query, the user gets another maxRetries
                                    // delayed retries before the dialog can reappear.
                                    remainingRetries = maxRetries;
                                    handler.sendEmptyMessage(2);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancel closes the BasePayDialog and this dialog, records the
                                // event, and then ends the query with 1004.
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog();
                                    dialog.dismiss();

                                    int curPayType = MyApplication.getInstance().mCurPayType;
                                    switch (curPayType) {
                                        case 1:
                                        case 20:
                                            ReportTracker.report("22345", null);
                                            break;
                                        case 2:
                                            ReportTracker.report("22645", null);
                                            break;
                                        case 8:
                                            ReportTracker.report("22745", null);
                                            break;
                                        case 9:
                                        case 21:
                                            ReportTracker.report("22445", null);
                                            break;
                                        case 15:
                                            ReportTracker.report("22545", null);
                                            break;
                                        case 22:
                                            ReportTracker.report("22145", null);
                                            break;
                                        default:
                                            break;
                                    }
                                    // The balance is 0 because this path has no
                                    // QueryResultResponse from which to read one.
                                    listener.onPayResult(1004, transid, 0);
                                }
                            });
                    // The timeout text matches whichever string set was chosen for the progress
                    // message.
                    if (!isCharge) {
                        builder.setMessage(StringResources.getInstance(activity).getString("pay_query_payresult_time_out"));
                    } else {
                        builder.setMessage(StringResources.getInstance(activity).getString("pay_query_chargeresult_time_out"));
                    }
                    builder.create();
                } else if (response.getRetCode() == 317) {
                    QueryResultResponse ret = (QueryResultResponse)response;
                    ret.status = response.getRetCode();
                    handleQueryResult(ret);
                } else {
                    // Any other code records the code, shows a toast and ends the query with
                    // 10032.
                    Map<String, String> map = new HashMap<String, String>();
                    // The raw return code goes into the tracking data, so codes that are not
                    // handled here can still be told apart in reports.
                    map.put("retcode", "" + response.getRetCode());
                    int curPayType = MyApplication.getInstance().mCurPayType;
                    switch (curPayType) {
                        case 1:
                        case 20:
                            ReportTracker.report("22346", map);
                            break;
                        case 2:
                            ReportTracker.report("22646", map);
                            break;
                        case 8:
                            ReportTracker.report("22746", map);
                            break;
                        case 9:
                        case 21:
                            ReportTracker.report("22446", map);
                            break;
                        case 15:
                            ReportTracker.report("22546", map);
                            break;
                        case 22:
                            ReportTracker.report("22146", map);
                            break;
                        default:
                            break;
                    }
                    // An empty errorMsg is replaced by the network-unconnected string before the
                    // message is read for the toast.
                    if(TextUtils.isEmpty(response.errorMsg)){
                        response.errorMsg = StringResources.getInstance(activity).getString("pay_network_unconnent");
                    }
                    String content = response.getErrorMessage();
                    // Closes the BasePayDialog before the toast and the final listener call, since
                    // no further query follows on this path.
                    dismissDialog();
                    Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
                    // The balance is 0 because only the base response is available here.
                    listener.onPayResult(10032, transid, 0);
                }
            }

            // Shared by return code 99 and by statuses 0 and 99 from a successful query.
            // userBalance is the balance from the last response, and cancel reports it.
            private void retryOrTimeout(final int userBalance) {
                // Each delayed retry is sent after queryIntervalMillis. For example, with 5000 ms
                // and 3 retries left, the messages go out at +5 s, +10 s and +15 s after the
                // responses that triggered them. After that the dialog appears.
                if(remainingRetries > 0){
                    remainingRetries--;
                    handler.sendEmptyMessageDelayed(2, queryIntervalMillis);
                    return;
                }

                int curPayType = MyApplication.getInstance().mCurPayType;
                switch (curPayType) {
                    case 1:
                    case 20:
                        ReportTracker.report("22343", null);
                        break;
                    case 2:
                        ReportTracker.report("22643", null);
                        break;
                    case 8:
                        ReportTracker.report("22743", null);
                        break;
                    case 9:
                    case 21:
                        ReportTracker.report("22443", null);
                        break;
                    case 15:
                        ReportTracker.report("22543", null);
                        break;
                    case 22:
                        ReportTracker.report("22143", null);
                        break;
                    default:
                        break;
                }

                // Same timeout dialog as the error-code path, except that cancelling reports the
                // balance from the last response instead of 0.
                CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                builder.setTitle("提示")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int curPayType = MyApplication.getInstance().mCurPayType;
                                switch (curPayType) {
                                    case 1:
                                    case 20:
                                        ReportTracker.report("22344", null);
                                        break;
                                    case 2:
                                        ReportTracker.report("22644", null);
                                        break;
                                    case 8:
                                        ReportTracker.report("22744", null);
                                        break;
                                    case 9:
                                    case 21:
                                        ReportTracker.report("22444", null);
                                        break;
                                    case 15:
                                        ReportTracker.report("22544", null);
                                        break;
                                    case 22:
                                        ReportTracker.report("22144", null);
                                        break;
                                    default:
                                        break;
                                }
                                // The reset counts from maxRetries, not from any remaining value,
                                // because the budget is always 0 when this dialog is shown.
                                remainingRetries = maxRetries;
                                handler.sendEmptyMessage(2);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int curPayType = MyApplication.getInstance().mCurPayType;
                                switch (curPayType) {
                                    case 1:
                                    case 20:
                                        ReportTracker.report("22345", null);
                                        break;
                                    case 2:
                                        ReportTracker.report("22645", null);
                                        break;
                                    case 8:
                                        ReportTracker.report("22745", null);
                                        break;
                                    case 9:
                                    case 21:
                                        ReportTracker.report("22445", null);
                                        break;
                                    case 15:
                                        ReportTracker.report("22545", null);
                                        break;
                                    case 22:
                                        ReportTracker.report("22145", null);
                                        break;
                                    default:
                                        break;
                                }
                                dismissDialog();
                                dialog.dismiss();
                                // userBalance is the balance from the response that exhausted the
                                // budget.
                                listener.onPayResult(1004, transid, userBalance);
                            }
                        });
                if (!isCharge) {
                    builder.setMessage(StringResources.getInstance(activity).getString("pay_query_payresult_time_out"));
                } else {
                    builder.setMessage(StringResources.getInstance(activity).getString("pay_query_chargeresult_time_out"));
                }
                builder.create();
            }

            /**
             * 处理查询结果
             */
            private void handleQueryResult(final QueryResultResponse ret) {
                // A null response is ignored: no event is reported, the listener is not called,
                // and polling stops.
                if (ret == null) {
                    return;
                }
                // Captured as a final local so the OK button in the default branch can still tell
                // status 2 apart from other statuses after this method returns.
                final int status = ret.status;
                DebugLogger.log("PayActivity", "queryPayResult()",
                        "query pay result: "
                                + ret.status
                                + "(0 - 等待支付结果回调,"
                                + "  1 - 订单支付成功, 2 - 支付失败, 3 - ABS内部失败, 99:Continue, 317)");

                DebugLogger.log("query payresult it user's balance:" + ret.balance);

                Map<String, String> map = new HashMap<String, String>();
                int curPayType = MyApplication.getInstance().mCurPayType;
                // Status 1 ends in success, 0 and 99 keep polling, 317 ends with a toast, and
                // every other status shows a dialog before ending.
                switch (status) {
                    case 1:
                        // The status and the server message are both recorded with the pay-type
                        // event before the success callback.
                        map.put("retcode", "" + ret.status);
                        map.put("msg", ret.message);
                        switch (curPayType) {
                            case 1:
                            case 20:
                                ReportTracker.report("22346", map);
                                break;
                            case 2:
                                ReportTracker.report("22646", map);
                                break;
                            case 8:
                                ReportTracker.report("22746", map);
                                break;
                            case 9:
                            case 21:
                                ReportTracker.report("22446", map);
                                break;
                            case 15:
                                ReportTracker.report("22546", map);
                                break;
                            case 22:
                                ReportTracker.report("22146", map);
                                break;
                            default:
                                break;
                        }
                        // 交易完成
                        dismissDialog();
                        // 1001 is the success code, and it carries the balance from the response.
                        listener.onPayResult(1001, transid, ret.balance);
                        return;
                    // Statuses 0 and 99 do not end the query. They use the same retry budget as
                    // return code 99, so a long wait on status 0 also ends up at the timeout
                    // dialog.
                    case 0:
                    case 99:
                        retryOrTimeout(ret.balance);
                        return;
                    // This branch is reached both from a real status 317 and from return code 317,
                    // whose value onPayFinished copied into status.
                    case 317:
                        map.put("retcode", "" + ret.status);
                        map.put("msg", ret.message);
                        switch (curPayType) {
                            case 1:
                            case 20:
                                ReportTracker.report("22346", map);
                                break;
                            case 2:
                                ReportTracker.report("22646", map);
                                break;
                            case 8:
                                ReportTracker.report("22746", map);
                                break;
                            case 9:
                            case 21:
                                ReportTracker.report("22446", map);
                                break;
                            case 15:
                                ReportTracker.report("22546", map);
                                break;
                            case 22:
                                ReportTracker.report("22146", map);
                                break;
                            default:
                                break;
                        }
                        dismissDialog();
                        // Shows the server message directly, with no fallback text when it is
                        // empty.
                        Toast.makeText(activity, ret.message, Toast.LENGTH_SHORT)
                                .show();
                        // The same 10032 code as for unexpected return codes, but here it carries
                        // the response balance.
                        listener.onPayResult(10032, transid, ret.balance);
                        return;
                    // Covers status 2 and any other final status not listed above, such as 3.
                    default:
                        map.put("retcode", "" + ret.status);
                        map.put("msg", ret.message);
                        switch (curPayType) {
                            case 1:
                            case 20:
                                ReportTracker.report("22346", map);
                                break;
                            case 2:
                                ReportTracker.report("22646", map);
                                break;
                            case 8:
                                ReportTracker.report("22746", map);
                                break;
                            case 9:
                            case 21:
                                ReportTracker.report("22446", map);
                                break;
                            case 15:
                                ReportTracker.report("22546", map);
                                break;
                            case 22:
                                ReportTracker.report("22146", map);
                                break;
                            default:
                                break;
                        }
                        dismissDialog();
                        // The dialog text comes from getStatusDesc rather than from the raw
                        // message that was reported.
                        String content = ret.getStatusDesc();
                        new CustomDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage(content)
                        .setCancelable(false)
                        .setNeutralButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Status 2 maps to 1002. Every other status reaching this
                                        // branch, for example 3, maps to 1004, the same code used
                                        // for cancelling.
                                        if (status == 2) {  // Failure
                                            listener.onPayResult(1002, transid, ret.balance);
                                        } else {
                                            listener.onPayResult(1004, transid, ret.balance);
                                        }
                                    }
                                }).create();
                        return;
                }
            }


        };
        // The first query is posted at once and does not use up any of the retry budget.
        handler.sendEmptyMessage(2);
    }
}
