/*
 * Reads payment channel settings from PrefsHelper: card price lists, their maximum, and the Alipay
 * merchant fields, each with a default when its key is absent. Every getInstance call builds a new
 * instance with a new PrefsHelper for the given context and replaces the stored one.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin;

import android.content.Context;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;

import java.util.ArrayList;

public final class PayConfig {
    private PrefsHelper helper;
    
    private static PayConfig instance = null;

    private PayConfig(Context paramContext) {
        helper=new PrefsHelper(paramContext);
    }

    private PayConfig() {
    }

    
    /**
     * Synchronized, and it never hands back an earlier object: each call replaces instance with
     * one built from paramContext.
     */
    public static synchronized PayConfig  getInstance(Context paramContext)
    {
    	instance=null;
        instance=new PayConfig(paramContext);
        return instance;
    }
    

    public String getTenPayBargainorId() {
        // An empty string stands for an unset id, and the log gets the value only after
        // DebugLogger.truncateMessage.
        String tenPayBargainorId = helper.getString("bargainor_id", "");
        DebugLogger.log("PayConfigHelper", "getTenPayBargainorId()", "TENPAY_BARGAINOR_ID = "
                + DebugLogger.truncateMessage(tenPayBargainorId));
        return tenPayBargainorId;
    }

    public String getTenPayWapCallbackUrl() {
        return helper.getString("tenpay_wappay_callback_url", "http://www.payhost.example/");
    }

    /**
     * cardType is the preference key whose value lists prices separated by "#". Only the first
     * vararg is used, as a floor. Returns null when the key is unset or empty; otherwise it
     * returns the prices at or above the floor in stored order, e.g. "10#30#50" with floor 30
     * gives ["30", "50"].
     */
    public ArrayList<String> getShenZhouFuPayList(String cardType, int... minPrices) {
        // -1 keeps every price when no floor is passed.
        int minPrice = -1;
        if ((minPrices != null) && (minPrices.length > 0))
            minPrice = minPrices[0];

        String prices = helper.getString(cardType, "");
        DebugLogger.log("PayConfigHelper", "getShenZhouFuPayList()",
                "shenzhoufu support card type = " + cardType + " spport price " + prices);

        ArrayList<String> list = null;
        if ((prices == null) || ("".equals(prices)))
            return list;
        list = new ArrayList<String>();
        for (String price : prices.split("#")) {

            if (Integer.parseInt(price) < minPrice)
                continue;

            list.add(price);
        }
        return list;

    }

    /**
     * The largest price across the three card type keys, or 0 if none of them has a price.
     */
    public int getShenZhouFuMaxPrice() {
        int max = parseMaxPrice("shenzhoufu_pay_szx");
        int max2 = parseMaxPrice("shenzhoufu_pay_unicom");
        if (max2 > max)
            max = max2;

        int max3 = parseMaxPrice("shenzhoufu_pay_telecom");
        if (max3 > max)
            max = max3;
        return max;

    }

    /**
     * Tries each "#"-separated entry and skips those that are not integers, so "10#x#50" gives 50;
     * an unset key gives 0.
     */
    private int parseMaxPrice(String cardType) {
        int max = 0;
        String prices = helper.getString(cardType, "");
        if ((prices == null) || ("".equals(prices)))
            return max;

        for (String price : prices.split("#")) {
            try {
                int value = Integer.parseInt(price);
                if (value > max)
                    max = value;
            } catch (Exception e) {
            }
        }
        return max;
    }

    /**
     * Builds a new AliPayConfig on each call from the ali_* and aipaykey preferences. Every field
     * defaults to "" except wapPayCallbackUrl, which falls back to the same default URL as
     * getTenPayWapCallbackUrl.
     */
    public AliPayConfig getAliPayConfig() {
        AliPayConfig localAliPayConfig = new AliPayConfig();
        localAliPayConfig.partner = helper.getString("ali_partner", "");
        localAliPayConfig.seller = helper.getString("ali_seller", "");
        localAliPayConfig.alipayPublicKey = helper.getString("ali_alipay_public", "");
        localAliPayConfig.aipayKey = helper.getString("aipaykey", "");

        DebugLogger.log("PayConfigHelper", "getAliPay()", "AliPay aliPartner = "
                + DebugLogger.truncateMessage(localAliPayConfig.partner));
        DebugLogger.log("PayConfigHelper", "getAliPay()",
                "AliPay aliSeller = " + DebugLogger.truncateMessage(localAliPayConfig.seller));
        DebugLogger.log("PayConfigHelper", "getAliPay()", ""+DebugLogger.truncateMessage(localAliPayConfig.alipayPublicKey));

        localAliPayConfig.wapPartner = helper.getString("ali_wappartner", "");
        localAliPayConfig.wapSeller = helper.getString("ali_wapseller", "");
        localAliPayConfig.wapRsaPrivate = helper.getString("ali_waprsa_private", "");
        localAliPayConfig.wapAlipayPublicKey = helper.getString("ali_wapalipay_public", "");
        localAliPayConfig.wapPayCallbackUrl = helper.getString("ali_wappay_callback_url", "http://www.payhost.example/");

        localAliPayConfig.wapPayMd5Key = helper.getString("ali_wappay_md5_key", "");
        localAliPayConfig.wapPaySignType = helper.getString("ali_wappay_sign_type", "");
        return localAliPayConfig;
    }

    /**
     * An inner class, so each instance is tied to the PayConfig that created it; getAliPayConfig
     * fills its fields.
     */
    public final class AliPayConfig {
        public String partner;
        public String seller;
        public String alipayPublicKey;
        public String aipayKey;
        public String wapPartner;
        public String wapSeller;

        public String wapRsaPrivate;
        public String wapAlipayPublicKey;

        public String wapPayCallbackUrl;

        public String wapPayMd5Key;

        public String wapPaySignType;

        public AliPayConfig() {
        }
    }
}
