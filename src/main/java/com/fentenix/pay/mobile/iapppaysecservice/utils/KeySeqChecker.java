/*
 * Accepts the stored key sequence only when it isn't -1 and lies in DesProxy's inclusive min–max
 * range. Any exception gives false.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

public final class KeySeqChecker {
	
	public static boolean isLegalKeySeq() {
		int keySeq = KeyConfig.getInstance().getKeySeq();
		if (keySeq == -1) {
			return false;
		}
		try {
			final DesProxy.KeyRange keyRange = DesProxy.getKeyRange();
			int maxSeq = keyRange.getMaxSeq();
			if (keySeq < keyRange.getMinSeq() || keySeq > maxSeq) {
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			DebugLogger.log("InitKeyTool", "isLelagalKeySeq()", e.toString());
		}
		return false;
	}
	
}
