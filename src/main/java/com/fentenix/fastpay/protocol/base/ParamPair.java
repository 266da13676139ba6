/*
 * Holds one name and value, serialized as a single-key JSON object for use as an element in
 * BaseMessage.toJsonArray.
 */
package com.fentenix.fastpay.protocol.base;

import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamPair implements Serializable {
	public String name;
	public String value;

	/**
	 * An empty or null name gives {}. With org.json, a null value also leaves the object empty,
	 * since put with null removes the key.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		if (!StringUtils.isEmpty(name)) {
			obj.put(name, value);
		}
		return obj;
	}

	@Override
	public final String toString() {
		StringBuilder out = new StringBuilder();

		out.append("ParamName:").append(name);
		out.append(" ParamValue:").append(value);

		return out.toString();
	}

}
