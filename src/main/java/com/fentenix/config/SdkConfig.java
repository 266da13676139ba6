/*
 * Reads the channel id from the app's own apk once and caches it; init clears the cache. A failed
 * read caches an empty string, so it is not read again until init runs.
 */
package com.fentenix.config;

import android.content.Context;

import com.fentenix.channel.ChannelReader;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;

import java.io.File;

/**
 * @Description: SDK配置，渠道号(acid)取自应用自身的apk
 */
public final class SdkConfig {

	private static String acid;

	/**
	 * 清除缓存的渠道号，下次取时重新读取apk
	 */
	public static void init() {
		acid = null;
	}

	/**
	 * 渠道号
	 * 
	 * @return apk中的渠道号，读取失败时为""
	 */
	public static String getAcid(Context context) {
		if (acid == null) {
			try {
				acid = ChannelReader.readChannel(new File(context.getApplicationInfo().sourceDir));
			} catch (Exception e) {
				DebugLogger.log(e.toString());
				acid = "";
			}
		}
		return acid;
	}
}
