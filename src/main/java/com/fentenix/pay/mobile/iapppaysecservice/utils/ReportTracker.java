/*
 * Sends statistics events labelled with a session id taken from the clock at startSession and
 * cleared, with the counter, at endSession.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import com.fentenix.plat.MyApplication;
import com.fentenix.common.core.StatisticsAgent;

import java.util.Map;

public final class ReportTracker {
	
	private static String sessionId;
	private static int count=0;
	private static int[] codes={22100,22200,22300,22400,22500,22600,22700};
	
	public static void startSession() {
		sessionId = System.currentTimeMillis() + "";
	}
	
	public static void report(String code, Map<String, String> params) {
		// A non-numeric code throws NumberFormatException to the caller.
		int c=Integer.parseInt(code);
		int isCharge=MyApplication.getInstance().mIsCharge?0:1;
		boolean flag=false;
		for(int i=0;i<codes.length;i++){
			// A code in the same hundred as a listed one, like 22105 with 22100, gets
			// sessionId_count_payType_flag, where flag is 0 when mIsCharge is set. count grows
			// only on an exact listed code.
			if(c/100==codes[i]/100){
				flag=true;
				if(c==codes[i]){
					count++;
				}
				StatisticsAgent.onEvent(code,sessionId+"_"+count+"_"+MyApplication.getInstance().mCurPayType+"_"+isCharge, params);
				break;
			}
		}
		if(!flag){
			StatisticsAgent.onEvent(code,sessionId, params);
		}
	}
	
	public static void endSession() {
		sessionId = "";
		count=0;
	}
	
	public static String getSessionId() {
		return sessionId;
	}
}
