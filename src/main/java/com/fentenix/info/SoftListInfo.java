/*
 * Holds a list of installed apps and turns it into a JSONObject: msgtype, datatype and softlist
 * are written unconditionally, terminalid only when non-empty, and softnum only when above zero.
 */
package com.fentenix.info;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.stats.installed.InstalledApp;

/**
 * 软件信息数据体
 * 
 */
public final class SoftListInfo extends BaseInfo {

	/**
	 * 数据类别
	 */
	public int dataType;

	/**
	 * 软件列表
	 */
	public ArrayList<InstalledApp> softs = new ArrayList<InstalledApp>();

	/**
	 * 软件列表中软件个数
	 */
	public int softNum;

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("msgtype", msgType);
		jo.put("datatype", dataType);
		if (!TextUtils.isEmpty(terminalId)) {
			jo.put("terminalid", terminalId);
		}
		jo.put("softlist", softListToJson());
		// softNum is written as the caller set it and is not derived from softs.size(), so the two
		// can differ.
		if (softNum > 0) {
			jo.put("softnum", softNum);
		}
		return jo;
	}

	private JSONArray softListToJson() throws JSONException {
		JSONArray ja = new JSONArray();
		// A null or empty list gives an empty softlist array; each app becomes an object with
		// appname, pkgname, version and apptype.
		if (softs != null) {
			JSONObject jo = null;
			for (InstalledApp inst : softs) {
				jo = new JSONObject();
				jo.put("appname",
						inst.appName);
				jo.put("pkgname",
						inst.packageName);
				jo.put("version",
						inst.versionName);
				jo.put("apptype",
						inst.type);
				ja.put(jo);
			}
		}
		return ja;
	}

}
