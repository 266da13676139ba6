/*
 * Receives SmsCodeReader's permission result and the six-digit code, four-digit code and amount
 * read from texts.
 */
package com.fentenix.fastpay.util;

public interface SmsCallback {


    /**
     * 返回是否有读取权限，需要自行在AndroidManifest.xml中添加receive sms权限才为true
     */
    void onPermissionResult(boolean result);

    /**
     * 短信内容
     */
    void onSmsCodeReceived(String pwdCode, String smsCode, String money);
}
