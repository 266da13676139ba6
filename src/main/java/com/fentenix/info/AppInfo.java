/*
 * Holds one report about the app and its use and turns it into a JSONObject for sending. msgtype
 * is written unconditionally, and each other field only when TextUtils.isEmpty finds it non-empty,
 * so null and empty fields are left out. Keys are lowercase, and wareId is written as waresid.
 */
package com.fentenix.info;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用软件信息数据体
 * 
 */
public final class AppInfo extends BaseInfo {

	/**
	 * 版本号
	 */
	public String version;

	/**
	 * 应用使用序列号
	 */
	public String appUseSeq;

	/**
	 * 类型
	 */
	public String type;

	/**
	 * 产品编号
	 */
	public String wareId;

	/**
	 * 操作时间
	 */
	public String opTime;

	/**
	 * 应用版本号
	 */
	public String appVersion;

	/**
	 * 渠道号
	 */
	public String channelId;

	/**
	 * 应用用户标识
	 */
	public String appUserId;

	/**
	 * 终端IMSI
	 */
	public String imsi;

	/**
	 * 网络类型
	 */
	public String netType;

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("msgtype", msgType);
		if (!TextUtils.isEmpty(terminalId)) {
			jo.put("terminalid", terminalId);
		}
		if (!TextUtils.isEmpty(version)) {
			jo.put("version", version);
		}
		if (!TextUtils.isEmpty(appUseSeq)) {
			jo.put("appuseseq",
					appUseSeq);
		}
		if (!TextUtils.isEmpty(type)) {
			jo.put("type", type);
		}
		if (!TextUtils.isEmpty(wareId)) {
			jo.put("waresid", wareId);
		}
		if (!TextUtils.isEmpty(opTime)) {
			jo.put("optime", opTime);
		}
		if (!TextUtils.isEmpty(appVersion)) {
			jo.put("appversion",
					appVersion);
		}
		if (!TextUtils.isEmpty(channelId)) {
			jo.put("channelid",
					channelId);
		}
		if (!TextUtils.isEmpty(appUserId)) {
			jo.put("appuserid",
					appUserId);
		}
		if (!TextUtils.isEmpty(imsi)) {
			jo.put("imsi", imsi);
		}
		if (!TextUtils.isEmpty(netType)) {
			jo.put("nettype", netType);
		}
		return jo;
	}

	@Override
	public final String toString() {
		// Unlike toJson, this prints every field, with nulls shown as null, under the same key
		// names.
		return "AppInfo [version=" + version + ", appuseseq=" + appUseSeq
				+ ", type=" + type + ", waresid=" + wareId + ", optime="
				+ opTime + ", appversion=" + appVersion + ", channelid="
				+ channelId + ", appuserid=" + appUserId + ", imsi=" + imsi
				+ ", nettype=" + netType + ", msgtype=" + msgType + ", terminalid="
				+ terminalId + "]";
	}

}
