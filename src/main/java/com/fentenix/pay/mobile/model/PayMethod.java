/*
 * Models one payment channel parsed from server JSON and builds the list of channels offered to
 * the user. parseJson fills only fields whose keys are present, and parseSubAccounts decrypts and
 * splits saved-card data for type 15. filterAccounts walks the server list once. It drops channels
 * whose amount is out of range, picks between the paired types 1/20 and 9/21 by whether an app
 * package is installed, and records wallet support in MyApplication. A second pass then keeps only
 * the types listed in allTypes.
 */
package com.fentenix.pay.mobile.model;

import android.content.Context;
import android.text.TextUtils;

import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.fastpay.exception.PayException;
import com.fentenix.pay.mobile.iapppaysecservice.channel.ChannelPay;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.PackageChecker;
import com.fentenix.pay.mobile.iapppaysecservice.payplugin.PayConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.plat.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付渠道
 */
public final class PayMethod implements Serializable {
	
    /**
     * Display hint keyed by account type; 20 and 21 reuse the texts of 1 and 9.
     */
    public static Map<Integer,String> descriptions = new HashMap<Integer,String>();
    static {
		
		// 描述
		descriptions.put(1, "推荐支付宝用户");
        descriptions.put(20, "推荐支付宝用户");
		descriptions.put(2, " 移动/电信/联通话费充值卡");
		descriptions.put(7, "推荐有支付宝账户的用户使用");
		descriptions.put(8, " 盛大/久游/Q币等数十种游戏卡");
		descriptions.put(22, "各银行储蓄卡/信用卡");
		descriptions.put(9, "推荐财付通用户");
        descriptions.put(21, "推荐财付通用户");
		descriptions.put(15, "安全快捷，支持各银行储蓄卡/信用卡");
	}
	
	/*
	 * 全部的支付渠道,用于判断帐号是否为可识别
	 */
	public static final int allTypes[];
	static {
		// filterAccounts keeps only these types in its final pass, and each type listed here has
		// its own branch there.
		allTypes = new int[]{
			1,
			2,
			7,
			8,
			20,
			9,
			21,
			15,
			22
		};	
	}  
	/*
	 * 目前支持的支付列表
	 */
	public static final int supportedTypes[];
	static {
		// Same as allTypes but without 7; isSupportedType checks against this list.
		supportedTypes = new int[]{
			1,
			2,
			8,
			20,
			9,
			21,
			15,
			22
		};	
	}  
	
	public int accountType;
	public String accountDesc;
	public int amount;
	public int discount = 100; // 折扣，如果没有折扣信息，则表示没有折扣 100/100
	public int minPayFee;
	/**
	 * ifSplit defaults to 1 and ifPrimary to 0 when the JSON lacks those keys.
	 */
	public int ifSplit = 1;
	public int ifPrimary = 0;
	public String payAccountInfo;
	
	public String rechargeRate; //充值费率
	
	public ArrayList<SubAccount> subAccounts; // 子帐户列表
	
	public PayMethod(){
		
	}
	
	public int getAccountType() {
		return this.accountType;
	}
	
	public int getDiscount() {
		return this.discount;
	}
	
	public PayMethod parseJson(JSONObject jobj) throws JSONException,
			PayException {
		if(null == jobj) {
			throw new PayException("JSONObject is null");
		}
		// Each key is read only when it is present and not JSON null, so an absent key keeps the
		// field's default, such as discount 100.
		if (!jobj.isNull("PayAccount")) {
			this.accountType = jobj.getInt("PayAccount");
		}
		if (!jobj.isNull("PayAccountDesc")) {
			this.accountDesc = jobj.getString("PayAccountDesc");
		}
		if (!jobj.isNull("Amount")) {
			this.amount = jobj.getInt("Amount");
		}
		if (!jobj.isNull("Discount")) {
			this.discount = jobj.getInt("Discount");
		}
		if (!jobj.isNull("IfSplit")) {
			this.ifSplit = jobj.getInt("IfSplit");
		}
		if (!jobj.isNull("IfPrimary")) {
			this.ifPrimary = jobj.getInt("IfPrimary");
		}
		if (!jobj.isNull("PayAccountInfo")) {
			this.payAccountInfo = jobj.getString("PayAccountInfo");
		}
		
		if (!jobj.isNull("Minpayfee")) {
			this.minPayFee = jobj.getInt("Minpayfee");
		}
		
		// RechrRate is read as an int and stored as its decimal text, so 5 becomes "5".
		if (!jobj.isNull("RechrRate")) {
			this.rechargeRate = Integer.toString(jobj.getInt("RechrRate"));
		}
		
		return this;
	}
	
	public boolean hasSubAccount(){
		// Only the first sub-account is checked, so a list whose first entry has an empty
		// accountId counts as having none.
		if(subAccounts==null || subAccounts.size()==0){
			return false;
		}else{
			if(TextUtils.isEmpty(subAccounts.get(0).accountId)){
				return false;
			}else{
				return true;
			}
		}
	}
	
	/**
	 * Like getSubAccountInfo, this reads only the first sub-account; the info there is the tail of
	 * at most four characters kept by parseSubAccounts.
	 */
	public String getSubAccountDesc(){
		if(subAccounts==null || subAccounts.size()==0){
			return null;
		}else{
			return subAccounts.get(0).description;
		}
	}
	
	public String getSubAccountInfo(){
		if(subAccounts==null || subAccounts.size()==0){
			return null;
		}else{
			return subAccounts.get(0).tailNumber;
		}
	}
	
	public String toString() {
		return ( 
				" PayAccount:" + this.accountType 
				+ " PayAccountDesc:" + this.accountDesc 
				+ " Amount:" + this.amount 		
				+ " Discount:" + this.discount 
				+ " IfSplit:" + this.ifSplit
				+ " IfPrimary:" + this.ifPrimary
				);
	}

	 public static boolean isSupportedType(int type){
			// Linear scan; type 7 is known but not supported.
			for (int i = 0; i < PayMethod.supportedTypes.length; i++) {
				if (PayMethod.supportedTypes[i] == type) {
					return true;
				}
			}
			return false;
		}
	 
	 private static boolean isKnownType(int type){
			for (int i = 0; i < PayMethod.allTypes.length; i++) {
				if (PayMethod.allTypes[i] == type) {
					return true;
				}
			}
			return false;
		}
	 
	 public static ArrayList<SubAccount> parseSubAccounts(String encodedData){
			ArrayList<SubAccount> list = new ArrayList<SubAccount>();
			// Returns an empty list, never null, when the input is empty or decrypts to empty
			// text.
			if(PriceFormatter.isEmpty(encodedData)){
				return list;
			}
			// 解密后为&分隔的子帐户，每个子帐户内以,分隔各字段
			String accountInfo = DesProxy.decrypt(encodedData, OpenIdManager.getInstance().getRANDOM_KEY());
			if (TextUtils.isEmpty(accountInfo)) {
				return list;
			}
			
			String parts[] = accountInfo.split("&");
			if(parts==null || parts.length==0){
				return list;
			}
			for(String part : parts){
				try{
					SubAccount subAccount = new SubAccount();
					// Each part needs at least four comma fields (id, description, card number,
					// category); with fewer, p[n] throws and the catch below skips that part.
					String p[] = part.split(",");
					subAccount.accountId = p[0];
					subAccount.description = p[1];
					String tempC = p[2];
					// Only the last four characters are kept: "1234567890" gives "7890", while
					// "123" stays as it is.
					if (tempC.length() <= 4) {
						subAccount.tailNumber = tempC;
					} else {
						subAccount.tailNumber = tempC
								.substring(tempC.length() - 4);
					}
					subAccount.category = p[3];
					
					// 可选的第五个字段
					if(p.length==5){
						subAccount.extra = Integer.valueOf(p[4]);
					}
					list.add(subAccount);
				}catch(Exception e){
					// 如果数据不合法,直接放弃这段数据
				}
			}
			return list;
		}
	 
	 private static PayMethod findByType(List<PayMethod> methods, int type) {
		PayMethod ret = null;
		if (null == methods || methods.isEmpty()) {
			return null;
		}
		// Returns the first non-null method of the given type, or null.
		for (PayMethod method : methods) {
			if (null != method && type == method.accountType) {
				ret = method;
				break;
			}
		}

		return ret;
	}
	 
	public static ArrayList<PayMethod> filterAccounts(Context context,
			ArrayList<PayMethod> methods) {
		// Null or empty input returns null rather than an empty list.
		if (null == methods || methods.isEmpty()) {
			return null;
		}
		
		// The flag is reset before the scan, so it ends true only if this list holds a type 7
		// entry.
		MyApplication.getInstance().isSupportWallet = false;
		
		ArrayList<PayMethod> tempList = new ArrayList<PayMethod>(methods.size());
		
		boolean hasAlipayApp = false;
		boolean hasTenpayApp = false;
		
		// 检查本应用是不是支持该支付账户(检查未集成支付宝和财付通独立版本)	
		for (PayMethod method : methods) {
			if (null == method) {
				continue;
			}
			
			// Type 15 is kept when the computed amount reaches minPayFee; its saved cards are
			// decoded into subAccounts on that same object.
			if (method.accountType == 15) {
				// 检查是否支持一键支付： 检查金额是否在范围
				final int needFee = ChannelPay.computeAmount(method,
						MyApplication.getInstance().mPricingMessageResponse
								.getCurrentPriceInfo());
				if (needFee >= method.minPayFee) {
					if(!PriceFormatter.isEmpty(method.payAccountInfo)){
						method.subAccounts = parseSubAccounts(method.payAccountInfo);
					}
					tempList.add(method);
				}
			} else if (method.accountType == 1) {
				// When a type 20 entry exists, the pair shrinks to one: without the Alipay package
				// the type 20 entry is shown under type 1's description, otherwise type 1 itself
				// is kept.
				PayMethod _method = findByType(methods,
						20);
				if (_method != null) {
					hasAlipayApp = true;
					if (!PackageChecker.isInstalled(
							context, "com.alipay.android.app")){
						_method.accountDesc = method.accountDesc;
						tempList.add(_method);
					} else{
						tempList.add(method);
					}
				}else{
					tempList.add(method);
				}
			} else if (method.accountType == 20) {
				// hasAlipayApp is set only after a type 1 with a type 20 partner has been
				// processed, so this skips type 20 only when it comes after type 1 in the list.
				if(!hasAlipayApp){
					tempList.add(method);
				}
			} else if (method.accountType == 9) {
				// Same pairing as 1 and 20, using the Tenpay package for types 9 and 21.
				PayMethod _method = findByType(methods,
						21);
				if (_method != null) {
					hasTenpayApp = true;
					if (!PackageChecker.isInstalled(
							context, "com.tenpay.android.service")){
						_method.accountDesc = method.accountDesc;
						tempList.add(_method);
					} else {
						tempList.add(method);
					}
				}else{
					tempList.add(method);
				}
			} else if (method.accountType == 21) {
				if(!hasTenpayApp){
					tempList.add(method);
				}
			}else if(method.accountType == 8){
				// 支付金额需在1～1000元之间
				int fee = ChannelPay.computeAmount(method,
						MyApplication.getInstance().mPricingMessageResponse
								.getCurrentPriceInfo());
				 // Amounts are in cents, so 100 and 100000 are the inclusive bounds of 1 to 1000
				 // yuan.
				 if (fee >= 100 && fee <= 100000) {
					 tempList.add(method);
				 }
			}else if(method.accountType == 2){
				// 充值卡支付，支持范围(大于等于一元)
				int fee = ChannelPay.computeAmount(method,
						MyApplication.getInstance().mPricingMessageResponse
								.getCurrentPriceInfo());
				// The upper bound comes from PayConfig; a maximum below 100 lets no amount pass.
				if (fee >= 100 && PayConfig.getInstance(context).getShenZhouFuMaxPrice() >= fee) {
					tempList.add(method);
				} 
			}else if( method.accountType == 7){
				// Type 7 is kept without checks and marks wallet support.
				MyApplication.getInstance().isSupportWallet = true;
				tempList.add(method);
				
			}else if(method.accountType == 22){
				// Same minPayFee check as type 15, but payAccountInfo is not decoded.
				int fee = ChannelPay.computeAmount(method,
						MyApplication.getInstance().mPricingMessageResponse
								.getCurrentPriceInfo());
				if (fee >= method.minPayFee) {
					tempList.add(method);
				}
			}else{
				// 以上条件均不符合的，加入推荐列表
				tempList.add(method);
			}
		}		
		
		// 过滤掉无法识别的帐号
		ArrayList<PayMethod> tempList2 = new ArrayList<PayMethod>(tempList.size());
		// Keeps only types found in allTypes, so entries added by the final else branch above are
		// removed here.
		for (PayMethod method :tempList) {
			if (null != method && isKnownType(method.accountType)) {
				tempList2.add(method);
			}
		}		
		// The returned list is new, but the methods in it are the caller's objects, and some have
		// had accountDesc or subAccounts changed above.
		tempList.clear();
		return tempList2;
	}
}
