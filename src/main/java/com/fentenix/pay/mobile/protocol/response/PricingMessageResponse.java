/*
 * Holds the pricing reply and sets its starting choices. parseBody fills in the trade details,
 * both method lists, the price points and the notices. Every list is non-null after a parse, and
 * the first price point becomes the current one until setCurrentPriceInfo picks another.
 */
package com.fentenix.pay.mobile.protocol.response;

import com.fentenix.pay.mobile.model.PayMethod;
import com.fentenix.pay.mobile.model.PriceInfo;
import com.fentenix.pay.mobile.model.TitleDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批价应答: the trade, its price infos, the pay methods the server allows and the notices
 */
public class PricingMessageResponse extends BaseResponse {

	public String transId;
	public String appName;
	public String waresName;
	public int payType;
	public int remainingCount;
	public String remainingText;
	/** key of the reply's Body-Sign (DesProxy.decodeSign) */
	public int randomNum;
	/**
	 * Both keys are kept as received, still encrypted; nothing in this class decrypts them.
	 */
	public String encryptedPrivateKey;
	public String encryptedModuleKey;
	public ArrayList<PayMethod> payMethods;
	public ArrayList<PayMethod> feeMethods;
	public List<PriceInfo> priceInfos;
	public PriceInfo currentPriceInfo;
	public int noticeCount;
	public ArrayList<TitleDetail> notices;

	public String getTransId() {
		return transId;
	}

	public String getAppName() {
		return appName;
	}

	public String getWaresName() {
		return waresName;
	}

	public int getPayType() {
		return payType;
	}

	public int getRemainingCount() {
		return remainingCount;
	}

	public String getRemainingText() {
		return remainingText;
	}

	public String getEncryptedPrivateKey() {
		return encryptedPrivateKey;
	}

	public String getEncryptedModuleKey() {
		return encryptedModuleKey;
	}

	public ArrayList<PayMethod> getPayMethods() {
		return payMethods;
	}

	public List<PriceInfo> getPriceInfos() {
		return priceInfos;
	}

	public PriceInfo getCurrentPriceInfo() {
		return currentPriceInfo;
	}

	/**
	 * Replaces the choice that parseBody made; the list of price points itself is not touched.
	 */
	public void setCurrentPriceInfo(PriceInfo priceInfo) {
		this.currentPriceInfo = priceInfo;
	}

	@Override
	protected void parseBody(JSONObject body) throws JSONException {
		transId = body.optString("TransID", null);
		appName = body.optString("AppName", null);
		waresName = body.optString("WaresName", null);
		payType = body.optInt("PayType");
		remainingCount = body.optInt("RemainingCount");
		remainingText = body.optString("RemainingText", null);
		// A missing RandomNum reads as 0.
		randomNum = body.optInt("RandomNum");
		encryptedPrivateKey = body.optString("PrivateKey", null);
		encryptedModuleKey = body.optString("ModuleKey", null);
		payMethods = parseMethods(body.optJSONArray("PayMethods"));
		feeMethods = parseMethods(body.optJSONArray("FeeMethods"));
		// Fresh lists are built on each parse, so parsing again replaces the old entries rather
		// than appending to them.
		priceInfos = new ArrayList<PriceInfo>();
		JSONArray prices = body.optJSONArray("PriceInfos");
		for (int i = 0; prices != null && i < prices.length(); i++) {
			JSONObject item = prices.getJSONObject(i);
			// Example: [{PriceID:"p1",Mode:1,Price:600},{PriceID:"p2",Mode:0}] gives two points,
			// the second with price 0, and makes p1 the current one.
			PriceInfo priceInfo = new PriceInfo(item.optString("PriceID", null), item.optInt("Mode"), item.optInt("Price"));
			priceInfo.name = item.optString("PriceName", null);
			priceInfos.add(priceInfo);
		}
		// With no price points the current one is not cleared, so a reply without PriceInfos keeps
		// any earlier choice made on this object.
		if (!priceInfos.isEmpty()) {
			currentPriceInfo = priceInfos.get(0);
		}
		notices = new ArrayList<TitleDetail>();
		JSONArray list = body.optJSONArray("Notices");
		for (int i = 0; list != null && i < list.length(); i++) {
			TitleDetail notice = new TitleDetail();
			notice.title = list.getJSONObject(i).optString("Title", null);
			notice.detail = list.getJSONObject(i).optString("Detail", null);
			notices.add(notice);
		}
		// noticeCount always equals the list size, and is 0 when Notices is missing.
		noticeCount = notices.size();
	}

	private static ArrayList<PayMethod> parseMethods(JSONArray list) throws JSONException {
		ArrayList<PayMethod> methods = new ArrayList<PayMethod>();
		for (int i = 0; list != null && i < list.length(); i++) {
			// Each stored entry is the object that parseJson returns; a null or missing array
			// gives an empty list.
			methods.add(new PayMethod().parseJson(list.getJSONObject(i)));
		}
		return methods;
	}
}
