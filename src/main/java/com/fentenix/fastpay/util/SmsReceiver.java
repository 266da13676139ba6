package com.fentenix.fastpay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.fentenix.fastpay.log.Logger;

import java.util.regex.Pattern;

/**
 * Pulls numbers out of incoming SMS text and hands them to the owning reader's callback.
 */
final class SmsReceiver extends BroadcastReceiver {

    private String logTag = "smsreceiveandmask";

    final SmsCodeReader owner;
    SmsReceiver(SmsCodeReader reader) {
        owner = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.verbose(logTag, ">>>>>>>onReceive start");
            StringBuilder sms_content = new StringBuilder();
            StringBuilder sms_orgin = new StringBuilder();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] objs = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[objs.length];
                // A multi-part message arrives as several PDUs. Their bodies are joined in order
                // before parsing.
                for (int i = 0; i < objs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) objs[i]);
                }
                for (SmsMessage currentMessage : msgs) {
                    sms_content.append(currentMessage.getDisplayMessageBody());
                    sms_orgin.append(currentMessage.getDisplayOriginatingAddress());
                }
                String sms = sms_content.toString();
                String number = sms_orgin.toString();

                String str = sms.trim();
                String newStr = "";
                if (str != null && !"".equals(str)) {
                    for (int i = 0; i <= str.length(); i++) {
                        // 48–57 are '0'–'9' and 46 is '.', so runs of digits and dots collect into
                        // one token.
                        if (i < str.length() && ((str.charAt(i) >= 48 && str.charAt(i) <= 57) || str.charAt(i) == 46)) {
                            newStr += str.charAt(i);
                        } else {

                            // A token is classified when a character other than a digit or dot,
                            // or the end of the text, ends it. Exactly six digits go to code6,
                            // exactly four to code4, otherwise a number with up to two decimals
                            // goes to amount; any other token is dropped. For "code 123456, pay
                            // 10.50 yuan", code6 is 123456 and amount is 10.50. A dot that ends
                            // the token, as at the end of a sentence, is not part of the number.
                            if (newStr.endsWith(".")) {
                                newStr = newStr.substring(0, newStr.length() - 1);
                            }
                            if (Pattern.compile("\\d{6}").matcher(newStr).matches()) {
                                owner.code6 = newStr;
                                newStr = "";
                            } else if (Pattern.compile("\\d{4}").matcher(newStr).matches()) {
                                owner.code4 = newStr;
                                newStr = "";
                            } else if (Pattern.compile("^[0-9]+\\.{0,1}[0-9]{0,2}$").matcher(newStr).matches()) {
                                owner.amount = newStr;
                                newStr = "";
                            }
                            newStr = "";
                        }
                    }
                }

                Logger.info(logTag, "sms:" + number);


                // Values not found in this message keep whatever earlier messages set.
                if (owner.listener != null) {
                    owner.listener.onSmsCodeReceived(owner.code6, owner.code4, owner.amount);
                }
            }
            Logger.verbose(logTag, ">>>>>>>onReceive end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
