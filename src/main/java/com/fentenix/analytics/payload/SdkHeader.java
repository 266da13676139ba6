package com.fentenix.analytics.payload;

import android.util.Log;

import org.json.JSONObject;

/**
 * 
 * @Description: SDK头信息
 */
public final class SdkHeader {
	
	public String version ="";//$NON-NLS-1$
	public String sdkType = "android";//$NON-NLS-1$
	public String sdkVersion ="1.0";//$NON-NLS-1$
	public String channelId ="";//$NON-NLS-1$
	/**
	 * 应用号
	 */
	public String appId = "";
	public String deviceType = "";//$NON-NLS-1$

	/**
	 * 定义一个SDK头信息
	 * @param version 版本号
	 * @param sdkVersion 上传版本号
	 * @param channelId 渠道标志
	 * @param appId 应用号
	 * @param deviceType 类型
	 */
	public SdkHeader(String version,String sdkVersion,String channelId,String appId,String deviceType) {
		this.version = version;
		this.sdkType = "android";//$NON-NLS-1$
		this.sdkVersion = sdkVersion;
		this.channelId = channelId;
		this.appId = appId;
		this.deviceType = deviceType;
	}
	
	/**
	 * 转换成JSON实体信息
	 * @return JSON实体，失败时为null
	 */
	public final JSONObject toJson(){
		try {
			JSONObject jobj=new JSONObject();
			jobj.put("version", version);//版本号
			jobj.put("sdkType", sdkType);//SDK类型
			jobj.put("sdkVersion", sdkVersion);//上报版本号
			jobj.put("channelId", channelId);//渠道ID
			jobj.put("appId", appId);//应用号
			jobj.put("deviceType", deviceType);//设备类型
			return jobj;
		} catch (Exception e) {
			Log.e("Header", "to jason fail why?" , e);
			return null;
		}
	}
}
