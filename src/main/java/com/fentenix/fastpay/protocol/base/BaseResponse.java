/*
 * Base for protocol responses: parseJson reads the shared Header fields into public fields and
 * rejects a header whose CommandID differs from the one given to the constructor. It then hands a
 * non-empty Body string to the subclass's parseBody. The static helpers turn JSON arrays into
 * string arrays or into lists of ParamPair name/value entries.
 */
package com.fentenix.fastpay.protocol.base;

import com.fentenix.fastpay.exception.ParseException2;
import com.fentenix.fastpay.log.Logger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class BaseResponse implements Serializable{

	/**
	 * Set once by the subclass constructor and compared with the response's CommandID.
	 */
	private int expectedCommandId;

	public int commandId;

	public int msgId;

	public int version;

	public int keySeq;

	public String errorMsg;

	public int retCode;
	
	public String tokenId;

	public BaseResponse(int expectedCommandId) {
		this.expectedCommandId = expectedCommandId;
	}

	public final void parseJson(JSONObject jsonObject) throws JSONException {
		Logger.debug("IResponse", "parseJson");
		// A null object is ignored and leaves every field at its default.
		if (jsonObject == null) {
			return;
		}
		JSONObject objHeader = null;
		if (!jsonObject.isNull("Header")) {
			objHeader = jsonObject.getJSONObject("Header");
		}
		// A missing or null Header is rejected with ParseException2.
		if (objHeader == null) {
			throw new ParseException2("response is invalid.");
		}
		
		// The command check runs only when CommandID is present, so a header without it passes.
		if (!objHeader.isNull("CommandID")) {
			commandId = objHeader.getInt("CommandID");
			if (expectedCommandId != commandId) {
				throw new ParseException2("response is invalid.");
			}
		}
		if (!objHeader.isNull("MsgID")) {
			msgId = objHeader.getInt("MsgID");
		}
		if (!objHeader.isNull("Version")) {
			version = objHeader.getInt("Version");
		}
		if (!objHeader.isNull("TokenID")) {
			tokenId = objHeader.getString("TokenID");
		}
		if (!objHeader.isNull("RetCode")) {
			retCode = objHeader.getInt("RetCode");
		}
		if (!objHeader.isNull("ErrorMsg")) {
			errorMsg = objHeader.getString("ErrorMsg");
		}
		if (!objHeader.isNull("KeySeq")) {
			keySeq = objHeader.getInt("KeySeq");
		}

		String body = null;
		// Body is read as a string, so it carries JSON text that parseBody parses itself; an empty
		// or absent body skips parseBody.
		if (!jsonObject.isNull("Body")) {
			body = jsonObject.getString("Body");
		}

		if (!StringUtils.isEmpty(body)) {
			parseBody(body);
		}
	}
	
	/** 解析数据*/
	public abstract void parseBody(String jsonString);
	
	/**
	 * 将json数组解析成字符串数组
	 */
	public static String[] toStringArray(JSONArray jsonArray) throws JSONException {
		String[] stringArray = null;
		if (jsonArray != null) {
			int jsonLength = jsonArray.length();
			// An empty array gives null, the same as a null array, never a zero-length array.
			if (jsonLength == 0) {
				return null;
			}
			stringArray = new String[jsonLength];
			for (int i = 0; i < jsonLength; i++) {
				stringArray[i] = jsonArray.getString(i);
			}
		}
		return stringArray;
	}
	
	/**
	 * 将json数据解析成ArrayList
	 */
	public static ArrayList parseParamList(JSONArray jsonArray) throws JSONException {
		ArrayList aryParam = null;
		if (jsonArray != null) {
			int nLen = jsonArray.length();
			if (nLen == 0) {
				return null;
			}
			aryParam = new ArrayList(nLen);
			for (int i = 0; i < nLen; i++) {
				// Each element is itself JSON text that is parsed anew and cast to JSONObject; an
				// element that is not an object fails the cast.
				JSONObject obj = (JSONObject) new JSONTokener(
						jsonArray.getString(i)).nextValue();
				ParamPair param = new ParamPair();
				if (obj == null) {
					throw new ParseException2("JSONObject[ParamSchema] is null");
				}
				// UserName sits outside the else-if chain, so a later match overwrites it:
				// {"UserName":"a","BankName":"b"} yields name BankName and value b.
				if (!obj.isNull("UserName")) {
					param.name = "UserName";
					param.value = obj.getString("UserName");
				}
				// From BankName on, only the first non-null key in this order is kept for each
				// element.
				if (!obj.isNull("BankName")) {
					param.name = "BankName";
					param.value = obj.getString("BankName");
				} else if (!obj.isNull("CardType")) {
					param.name = "CardType";
					param.value = obj.getString("CardType");
				} else if (!obj.isNull("BankCode")) {
					param.name = "BankCode";
					param.value = obj.getString("BankCode");
				} else if (!obj.isNull("CPID")) {
					param.name = "CPID";
					param.value = obj.getString("CPID");
				} else if (!obj.isNull("UserID")) {
					param.name = "UserID";
					param.value = obj.getString("UserID");
				} else if (!obj.isNull("NotifyURL")) {
					param.name = "NotifyURL";
					param.value = obj.getString("NotifyURL");
				} else if (!obj.isNull("AgreeNo")) {
					param.name = "AgreeNo";
					param.value = obj.getString("AgreeNo");
				} else if (!obj.isNull("SignType")) {
					param.name = "SignType";
					param.value = obj.getString("SignType");
				} else if (!obj.isNull("SignKey")) {
					param.name = "SignKey";
					param.value = obj.getString("SignKey");
				} else if (!obj.isNull("PhoneNum")) {
					param.name = "PhoneNum";
					param.value = obj.getString("PhoneNum");
				} else if (!obj.isNull("CardNum")) {
					param.name = "CardNum";
					param.value = obj.getString("CardNum");
				} else if (!obj.isNull("SecondConfirm")) {
					param.name = "SecondConfirm";
					param.value = obj.getString("SecondConfirm");
				}
				// An element with none of these keys is still added, with its name and value left
				// null.
				aryParam.add(param);
			}
		}
		return aryParam;
	}
	
}
