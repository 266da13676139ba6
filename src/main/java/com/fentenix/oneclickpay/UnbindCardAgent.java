/*
 * Pays with a card that is not yet bound, through the yintong SDK. prepare picks the form fields
 * from the card type and from whether the bank name is known. The first sendSmsCode call builds
 * and signs a PayOrder and hands it to SingedPayment together with a YintongPaymentCallback; later
 * calls reuse paymentHandler once it is set. submit adds the stored card fields to the user's
 * input, builds a CardInfo and pays through paymentHandler, so it returns false until that handler
 * exists. Progress and errors go to the handler as messages.
 */
package com.fentenix.oneclickpay;

import android.app.Activity;
import android.content.Context;
import android.net.ParseException;
import android.os.Handler;

import com.fentenix.fastpay.log.Logger;
import com.fentenix.fastpay.protocol.base.ParamPair;
import com.fentenix.fastpay.task.pay.model.FastPayItems;
import com.fentenix.fastpay.task.model.pay.PartnerOrderInfo;
import com.fentenix.fastpay.task.payquery.PayResultQuery;
import com.fentenix.fastpay.task.plugin.yintong.Md5Signer;
import com.fentenix.fastpay.task.plugin.yintong.RsaSigner;
import com.fentenix.fastpay.task.plugin.yintong.SignContentHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;
import com.yintong.pay.sdk.PaymentHandler;
import com.yintong.pay.sdk.SingedPayment;
import com.yintong.pay.sdk.model.CardInfo;
import com.yintong.pay.sdk.model.PayOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 连连未绑卡支付
 * 
 */
public final class UnbindCardAgent extends BasePayTask {

    public boolean smsRequired = true;
    /**
     * Kept as a field so the signature is set on the same order object that SingedPayment
     * receives.
     */
    private PayOrder payOrder;
    public PaymentHandler paymentHandler;

    public UnbindCardAgent(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 查询订单交易结果
     */
    public final void queryPayResult(Activity activity) {
        // arg1 2 marks the start of the query; QueryResultCallback later sends message 3 with 0,
        // -1 or 1.
        handler.sendMessage(handler.obtainMessage(3, 2, 0));
        new PayResultQuery(activity, orderInfo.orderId).queryPayResult(new QueryResultCallback(this));
    }

    @Override
    public final void prepare() {
        paymentTask = FastPayItems.parse(payInfo.knownBankCardCheckList);
        // For cardType "1", an empty bankName asks for BankName, PhoneNum, CardPwd, CDTType,
        // CDTNum and UserName, while a known bank asks for PhoneNum, CDTType, CDTNum and
        // SmsCheckCode. A cardType other than "1" or "2" leaves items unchanged.
        if (paymentTask.cardType.equals("1")) {
            if (StringUtils.isEmpty(paymentTask.bankName)) {
                items = new String[] { "BankName", "PhoneNum", "CardPwd", "CDTType", "CDTNum", "UserName" };
            } else {
                items = new String[] { "PhoneNum", "CDTType", "CDTNum", "SmsCheckCode" };
            }
        } else if (paymentTask.cardType.equals("2")) {
            // Credit-card lists add CVN2 and TimeAvailable to the debit-card ones.
            if (StringUtils.isEmpty(paymentTask.bankName)) {
                items = new String[] { "BankName", "PhoneNum", "CVN2", "TimeAvailable", "CDTType", "CDTNum", "UserName"};
            } else {
                items = new String[] { "PhoneNum", "CDTType", "CDTNum", "CVN2", "TimeAvailable", "SmsCheckCode" };
            }
        }
    }

    private static PayOrder buildPayOrder(String tradeNo, String tradeTime, String goodsTittle, Integer amount, PartnerOrderInfo llPayItems) {
    	Logger.debug("LLUnbindCardAgent", "llPayItems"+llPayItems.toString());
        PayOrder llPayOrder = new PayOrder();
        llPayOrder.setOid_partner(llPayItems.oidPartner);
        llPayOrder.setUser_id(llPayItems.userId);
        llPayOrder.setSign_type(llPayItems.signType);
        llPayOrder.setBusi_partner("101001");
        Date tradeDate; 
        String strTime = null;
		try {
			// A time such as "yyyy-MM-dd HH:mm:ss" becomes the 14-digit "yyyyMMddHHmmss" form;
			// text that cannot be parsed falls back to the current time.
			tradeDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tradeTime);
			strTime = new SimpleDateFormat("yyyyMMddHHmmss").format(tradeDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		if (strTime == null)
			strTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        llPayOrder.setNo_order(tradeNo);
        llPayOrder.setDt_order(strTime);
        llPayOrder.setName_goods(goodsTittle);
        // amount is in cents: 1234 becomes 12.34f and is formatted as "12.34" with a dot whatever
        // the device locale.
        llPayOrder.setMoney_order(String.format(Locale.US, "%2.2f", (amount.intValue()) / 100.0f));
        llPayOrder.setNotify_url(llPayItems.notifyUrl);
        Logger.debug("LLUnbindCardAgent", "连连未绑卡支付，本地下单信息:" + llPayOrder.toString());
        return llPayOrder;
    }

    @SuppressWarnings("rawtypes")
    private CardInfo buildCardInfo(ArrayList kvPair) {
        // Reads the collected form pairs, including those that submit appended before calling this
        // method.
        FastPayItems fastPayItems = FastPayItems.fromParams(kvPair);
        CardInfo cardInfo = new CardInfo();
        cardInfo.setCard_no(fastPayItems.cardNum);
        cardInfo.setBank_code(fastPayItems.bankCode);
        cardInfo.setBind_mob(fastPayItems.phoneNum);
        // debit card "1" maps to the SDK's type "0", everything else to "1"
        String cardType;
        if (this.paymentTask.cardType.equals("1")) {
            cardType = "0";
        } else {
            cardType = "1";
        }
        cardInfo.setCard_type(cardType);
        // CVV2 and expiry date are set only for cardType "2", matching the fields prepare asks for
        // on those cards.
        if ("2".equals(this.paymentTask.cardType)) {
            cardInfo.setCvv2(fastPayItems.cvv2);
            cardInfo.setVali_date(fastPayItems.validDate);
        }
        cardInfo.setId_no(fastPayItems.cdtNum);
        Logger.debug("LLUnbindCardAgent", "card info:" + cardInfo.toString());
        return cardInfo;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public final boolean submit(ArrayList kvPair) {
        {
            // CardNum is always appended. The bank fields are appended only when bankName is
            // already known, because otherwise prepare put BankName in the form and the user's own
            // entry is used.
            ParamPair pair = new ParamPair();
            pair.name = "CardNum";
            pair.value = this.paymentTask.cardNum;
            kvPair.add(pair);
            if (StringUtils.isNotEmpty(this.paymentTask.bankName)) {
                pair = new ParamPair();
                pair.name = "BankName";
                pair.value = this.paymentTask.bankName;
                kvPair.add(pair);
                pair = new ParamPair();
                pair.name = "BankCode";
                pair.value = this.paymentTask.bankCode;
                kvPair.add(pair);
                pair = new ParamPair();
                pair.name = "CardType";
                pair.value = this.paymentTask.cardType;
                kvPair.add(pair);
                pair = new ParamPair();
                pair.name = "CDTType";
                pair.value = this.paymentTask.cdtType;
                kvPair.add(pair);
            }
        }
        CardInfo cardInfo = buildCardInfo(kvPair);
        // Parsed a second time to get the SMS code that goes with the pay call.
        FastPayItems llFastPayItems = FastPayItems.fromParams(kvPair);
        if (this.paymentHandler != null) {
            this.paymentHandler.pay(cardInfo, llFastPayItems.smsCheckCode);
            return true;
        } else
            return false;
    }

	@Override
    public final void sendSmsCode(String phone) {
        String payTail;
        try {
            // Takes the last four digits, e.g. "...5678" gives "5678"; a null or shorter cardNo
            // throws and falls back to an empty tail.
            payTail = this.cardNo.substring(this.cardNo.length() - 4, this.cardNo.length());
        } catch (Exception e) {
            payTail = "";
        }
        // Once the SDK has supplied a handler, a new SMS is requested through it and no new order
        // is built.
        if (this.paymentHandler != null) {
            this.paymentHandler.sendSms(phone, payTail);
        } else {
            PartnerOrderInfo llPayItems = PartnerOrderInfo.parse(payInfo.payParams);
            payOrder = buildPayOrder(this.orderInfo.orderId, this.orderInfo.orderTime, this.orderInfo.waresName, this.orderInfo.amount, llPayItems);
            Logger.debug("LLUnbindCardAgent", "llf order before sign:" + payOrder.toString());

            if (payOrder == null) {
                // Every order failure uses what=0 with arg1=1 and the same retry message in obj.
                this.handler.sendMessage(this.handler.obtainMessage(0, 1, 0, "订单异常,请稍候重试"));
                return;
            } else {
                // 本地化签名
                try {
                    String llContent = SignContentHelper.build(payOrder);
                    Md5Signer instance = null;
                    String llLocalSign = null;
                    Logger.debug("LLUnbindCardAgent", "yintong's content:{" + llContent + "}");
                    if (StringUtils.isEmpty(llContent)) {
                        this.handler.sendMessage(this.handler.obtainMessage(0, 1, 0, "订单异常,请稍候重试"));
                        return;
                    } else if (llPayItems.signType.equalsIgnoreCase("MD5")) {
                        instance = Md5Signer.getInstance();
                        llLocalSign = instance.sign(llContent, llPayItems.signKey);
                        this.payOrder.setSign(llLocalSign);
                    } else if (llPayItems.signType.equalsIgnoreCase("RSA")) {
                        llLocalSign = RsaSigner.sign(llContent, llPayItems.signKey);
                        this.payOrder.setSign(llLocalSign);
                    } else {
                        this.handler.sendMessage(this.handler.obtainMessage(0, 1, 0, "订单异常,请稍候重试"));
                        return;
                    }
                } catch (Exception e) {
                    this.handler.sendMessage(this.handler.obtainMessage(0, 1, 0, "订单异常,请稍候重试"));
                    return;
                }

                // The callback gets the phone and card tail and is attached before init(), so it
                // is already in place when the SDK starts the session.
                YintongPaymentCallback llCallBack = new YintongPaymentCallback(this, phone, payTail);
                Logger.error("LLUnbindCardAgent", payOrder.toString());
                SingedPayment singedPay = new SingedPayment(context, payOrder);
                singedPay.setCallBack(llCallBack);
                singedPay.init();
            }
        }
    }
}
