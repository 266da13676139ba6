/*
 * Turns one event into JSON on the caller's thread and posts it from a new thread per event,
 * logging JSON errors. An entry that serialises to null is dropped.
 */
package com.fentenix.common.core;

import com.fentenix.analytics.StatsUploader;
import com.fentenix.analytics.payload.EventEntry;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 事件统计，上报到统计服务器
 */
public final class StatisticsAgent {

	/**
	 * 上报事件
	 * 
	 * @param eventId 事件ID
	 * @param groupId 上报入口ID索引
	 * @param data 数据集合
	 */
	public static void onEvent(String eventId, String groupId, Map data) {
		final String entry = new EventEntry(eventId, groupId, data).toJson();
		if (entry == null) {
			return;
		}
		// The post runs off the calling thread and is made once, with no retry.
		new Thread() {
			@Override
			public void run() {
				try {
					StatsUploader.postJson("EVENT:", new JSONObject(entry));
				} catch (JSONException e) {
					DebugLogger.log(e.toString());
				}
			}
		}.start();
	}
}
