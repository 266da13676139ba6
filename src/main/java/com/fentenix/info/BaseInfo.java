/*
 * Holds the message type and terminal id shared by every reported body; each subclass builds its
 * own JSON in toJson().
 */
package com.fentenix.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据体基类
 * 
 */
public abstract class BaseInfo {

	/**
	 * 消息类型：0硬件信息，1软件列表，2应用信息
	 */
	public int msgType;

	/**
	 * 终端ID
	 */
	public String terminalId;

	public abstract JSONObject toJson() throws JSONException;
}
