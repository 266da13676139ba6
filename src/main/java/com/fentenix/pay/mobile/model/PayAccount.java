/*
 * Serializable record of a payment account type with its description, fee rate, minimum recharge
 * fee, upper and lower limits and channel list; feeRate defaults to "0". findAccount looks up an
 * account by type in a list.
 */
package com.fentenix.pay.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class PayAccount implements Serializable {

	public int accountType;
	public String accountDesc;
	public String info;
	
	public String feeRate = "0";   //充值手续费率
	public int minRechargeFee;    //最小充值费用
	public int upperLimit;
	public int lowerLimit;

	public ArrayList<SubAccount> channels;

	public String toString() {
		return ("PayAccount:" + accountType 
				+ " PayAccountDesc:" + accountDesc 			
				+ " FeeRate:" + feeRate
				+ " upperlimit:" + upperLimit
				+ " lowerlimit:" + lowerLimit
				+ " Minrechrfee:" + minRechargeFee
				);
	}
	
	/**
	 * 根据支付帐户类型，从payAccounts中找到相应的Account
	 * 
	 * @param payAccounts
	 * @param accountType
	 * @return 找不到，则返回null
	 */
	public static PayAccount findAccount(ArrayList<PayAccount> payAccounts, int accountType){
		// Returns the first entry in list order whose type matches and skips null entries; a null
		// or empty list also gives null.
		if (null == payAccounts || payAccounts.isEmpty()){
			return null;
		}
		for (PayAccount account : payAccounts){
			if (null != account && accountType == account.accountType){
				return account;
			}
		}
		return null;
	}
}
