/*
 * Listens for incoming SMS only when the app's manifest requests RECEIVE_SMS, and reports the
 * outcome through onPermissionResult. SmsReceiver then fills code6, code4 and amount and passes
 * them to the listener. unregister only acts after a register that found the permission.
 */
package com.fentenix.fastpay.util;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.fentenix.fastpay.log.Logger;

/**
 *  自动获取短信内容
 */
public final class SmsCodeReader {
    private SmsReceiver receiver;
    private boolean smsPermitted = false;

    /**
     * These values are not cleared here or in SmsReceiver, so a message lacking one of them still
     * reports the value from an earlier message.
     */
    String code6 = "", code4 = "", amount = "";

    SmsCallback listener;

    public SmsCodeReader(SmsCallback callback) {
        listener = callback;
    }

    /**
     * 注册广播监听
     */
    public final void register(Context context) {
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String pName = packageInfo.packageName;
            PackageInfo p = pm.getPackageInfo(pName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions lists what the manifest declares, not what the user has
            // granted.
            String permissions[] = p.requestedPermissions;
            for (int x = 0; x < permissions.length; x++) {
                if (permissions[x].equals("android.permission.RECEIVE_SMS")) {
                    smsPermitted = true;
                    break;
                }
            }

        } catch (NameNotFoundException e) {
            // On this failure smsPermitted stays false, so the callback reports false.
            Logger.error("CatchSmsCode", "Could'nt retrieve permissions for package");
        }

        if (smsPermitted) {
            receiver = new SmsReceiver(this);
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // 设置优先级
            filter.setPriority(1000);
            context.registerReceiver(receiver, filter);
            if (listener != null) {
                listener.onPermissionResult(true);
            }
        } else {
            if (listener != null) {
                listener.onPermissionResult(false);
            }
        }
    }

    /**
     * 注销广播监听
     */
    public final void unregister(Context context) {
        // Guards against unregistering a receiver that register never created.
        if (smsPermitted) {
            context.unregisterReceiver(receiver);
        }
    }
}
