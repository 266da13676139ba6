/*
 * Sends statistics events with the shared statAppKey, which stays null unless other package code
 * sets it.
 */
package com.fentenix.oneclickpay;

import com.fentenix.common.core.StatisticsAgent;

import java.util.Map;

public final class StatisticsReporter{
    
    // 统计专用
    static String statAppKey=null;

    public static void reportEvent(String event , Map content) {
        StatisticsAgent.onEvent(event, statAppKey, content);
    }
}
