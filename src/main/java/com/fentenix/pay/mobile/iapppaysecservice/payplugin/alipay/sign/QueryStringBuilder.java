/*
 * Builds a parameter string from a map: keys are sorted in ascending String order and each pair is
 * written as key=value, joined by "&" with no trailing separator.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class QueryStringBuilder {
	public static String joinParams(Map<String, String> map) {
		StringBuffer temp = new StringBuffer();
		
		// Keys are copied and sorted, so the output does not depend on the map's own iteration
		// order. Values are neither encoded nor filtered, and a null value is written as the text
		// null.
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);

		for (int i = 0; i < keys.size(); i++) {
	        String key = keys.get(i);
	        String value = map.get(key);
	        if(i == keys.size() - 1){
	        	temp.append(key).append("=").append(value);
	        }else {
	        	temp.append(key).append("=").append(value).append("&");
			}
	      }
		return temp.toString();
	}
}
