/*
 * Holds device details and turns them into a JSONObject for sending. msgtype is written
 * unconditionally, text fields only when TextUtils.isEmpty finds them non-empty, and the two sizes
 * only when above zero. Keys are lowercase forms of the field names.
 */
package com.fentenix.info;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息数据体
 * 
 */
public final class DeviceInfo extends BaseInfo {

	/**
	 * IMEI
	 */
	public String imei;

	/**
	 * MAC ID
	 */
	public String macId;

	/**
	 * Android ID
	 */
	public String androidId;

	/**
	 * 手机型号
	 */
	public String model;

	/**
	 * Android操作系统版本号
	 */
	public String osVersion;

	/**
	 * 屏幕分辨率
	 */
	public String resolution;

	/**
	 * ROM内存
	 */
	public int romSize;

	/**
	 * RAM内存
	 */
	public int ramSize;

	/**
	 * CPU信息
	 */
	public String cpuInfo;

	/**
	 * SIM卡号
	 */
	public String simCardNum;

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("msgtype", msgType);
		if (!TextUtils.isEmpty(terminalId)) {
			jo.put("terminalid", terminalId);
		}
		if (!TextUtils.isEmpty(imei)) {
			jo.put("imei", imei);
		}
		if (!TextUtils.isEmpty(macId)) {
			jo.put("macid", macId);
		}
		if (!TextUtils.isEmpty(model)) {
			jo.put("model", model);
		}
		if (!TextUtils.isEmpty(osVersion)) {
			jo.put("osversion",
					osVersion);
		}
		if (!TextUtils.isEmpty(resolution)) {
			jo.put("resolution",
					resolution);
		}
		// Zero, the default of an unset int, and negative sizes are left out, so a missing romsize
		// or ramsize key means no positive value was set.
		if (romSize > 0) {
			jo.put("romsize",
					romSize);
		}
		if (ramSize > 0) {
			jo.put("ramsize",
					ramSize);
		}
		if (!TextUtils.isEmpty(cpuInfo)) {
			jo.put("cpuinfo",
					cpuInfo);
		}
		if (!TextUtils.isEmpty(simCardNum)) {
			jo.put("simcardnum",
					simCardNum);
		}
		if (!TextUtils.isEmpty(androidId)) {
			jo.put("androidid",
					androidId);
		}
		return jo;
	}

}
