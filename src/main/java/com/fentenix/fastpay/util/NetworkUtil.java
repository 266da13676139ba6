/*
 * Reports whether the system's active network is available. It returns false when the context is
 * null, the connectivity service is missing, no active network exists, or that network is not
 * available.
 */
package com.fentenix.fastpay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil
{
    public static boolean isNetworkAvailable(Context context)
    {
        if (context == null)
        {
            return false;
        }

        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null)
        {
            return false;
        }

        NetworkInfo nInfo = cManager.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isAvailable())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
