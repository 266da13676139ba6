/*
 * Base for outgoing requests, each serialized as a JSON object with a "Header" of routing fields
 * and an optional "Body" string produced by the subclass. The constructor fills the header from
 * AppConfig.tokenId and a sequence number keyed by it, so that value must be set before any
 * request is created. Fields are public, so a caller may set keySeq, retCode or errorMsg between
 * construction and toJsonString.
 */
package com.fentenix.fastpay.protocol.base;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.fastpay.util.SequenceGenerator;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送到市场暨通道系统的协议， 它们有共同的Head段以及Body段
 */
public abstract class BaseMessage {

	public Integer commandId;

	public Integer msgId;

	public Integer version;

	public Integer keySeq;

	public String errorMsg;

	public Integer retCode;

	public String tokenId;
	
	/**
	 * msgId comes from SequenceGenerator per tokenId and version is always 3. Subclasses pass the
	 * command id, 1 to 7 among those shown.
	 */
	public BaseMessage(Integer commandId) {
		this.commandId = commandId;
		this.msgId = SequenceGenerator.nextSequence(AppConfig.tokenId);      //sn
		this.version = 3;
		this.keySeq = null;
		this.errorMsg = null;
		this.retCode = null;
		this.tokenId = AppConfig.tokenId;
	}

	/**
	 * 把对象转化为json字符串
	 */
	public final String toJsonString() throws JSONException {
		JSONObject json = new JSONObject();

		/**
		 * 封装请求公共头信息
		 */
		JSONObject objHeader = new JSONObject();
		// Only the three mandatory fields are checked. The optional ones below are added only when
		// non-null or non-empty, so missing values are absent keys rather than JSON nulls.
		if (commandId == null)
			throw new JSONException("header's CommandID is null");
		else if (msgId == null)
			throw new JSONException("header's MsgID is null");
		else if (version == null)
			throw new JSONException("header's Version is null");

		objHeader.put("CommandID", commandId);
		objHeader.put("MsgID", msgId);
		objHeader.put("Version", version);

		if (!StringUtils.isEmpty(tokenId))
			objHeader.put("TokenID", tokenId);
		if (retCode != null)
			objHeader.put("RetCode", retCode);
		if (!StringUtils.isEmpty(errorMsg))
			objHeader.put("ErrorMsg", errorMsg);
		if (keySeq != null)
			objHeader.put("KeySeq", keySeq);
		json.put("Header", objHeader);
		
		/**
		 * 封装数据
		 */
		String body = buildBody();
		if (!StringUtils.isEmpty(body)) {
			json.put("Body", body);
		}

		return json.toString();
	}

	public abstract String buildBody() throws JSONException;

	/** 把ArrayList转化成json格式的数据 */
	protected static JSONArray toJsonArray(ArrayList list) throws JSONException {
		JSONArray array = new JSONArray();
		if (list == null || list.isEmpty()) {
			return array;
		}

		for (int i = 0; i < list.size(); i++) {
			ParamPair pp = (ParamPair) list.get(i);
			array.put(i, pp.toJson());
		}
		return array;
	}

}
