/*
 * Builds a payment request URL from a parameter map. Empty values and any existing sign or
 * sign_type entries are dropped first. The remaining map is signed as a sorted, unencoded string.
 * The sign is then added, plus sign_type for some services, and every pair is appended to the
 * given URL, URL-encoded in the configured input charset.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay.sign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SignedParamsBuilder {
	/**
	 * The url is prepended as given, so it must already end with whatever separator comes before
	 * the first key.
	 */
	public static String buildSignedQuery(String url, Map<String, String> sParaTemp) throws UnsupportedEncodingException
	{
		// 待签名请求参数数组
		Map<String, String> sPara = buildRequest(sParaTemp);
		// The sign is computed before sign_type is added, so sign_type is never part of the signed
		// string.
		sPara.put("sign",sign(sPara));
		// A non-empty service parameter is required: without one, get returns null and equals
		// throws NullPointerException. For the two WAP services listed, sign_type is left out of
		// the URL.
		if (!(sPara.get("service").equals("alipay.wap.trade.create.direct") || sPara.get("service").equals("alipay.wap.auth.authAndExecute"))) {
			sPara.put("sign_type", AlipayConfig.signType);
		}
		// Keys follow HashMap iteration order here, unlike the sorted order used for signing.
		List<String> keys = new ArrayList<String>(sPara.keySet());
		StringBuffer sbHtml = new StringBuffer();
		sbHtml.append(url);
		for (int i = 0; i < keys.size(); i++) {
		      String key = keys.get(i);
		      String value = sPara.get(key);
		      // Every pair ends with "&", and the last one is removed below.
		      sbHtml.append(key).append("=").append(URLEncoder.encode(value, AlipayConfig.inputCharset)).append("&");
		}
		if (sbHtml.length() > 0)
		{
			sbHtml = sbHtml.deleteCharAt(sbHtml.length() - 1);
		}
		return sbHtml.toString();
	}

	private static Map<String, String> buildRequest(Map<String, String> sParaTemp) {
		//去除签名参数
		return paraFilter(sParaTemp);
	}

	private static String sign(Map<String, String> sPara) {
		//把数组所有元素，按字母先后顺序排序
		String keys = QueryStringBuilder.joinParams(sPara);
		
		//md5签名方式
		String mysign = "";
		// The type "MD5" signs the sorted string with the MD5 key appended, and "0001" signs it
		// with the RSA private key. Any other signType leaves the sign as an empty string.
		if(AlipayConfig.signType.equals("MD5") ) {
			mysign = Md5Util.sign(keys + AlipayConfig.md5Key);
		}

		if(AlipayConfig.signType.equals("0001") ) {
			mysign = RsaSigner.sign(keys,AlipayConfig.rsaPrivateKey, AlipayConfig.charset);
		}
		
		return mysign;
	}
	
    private static Map<String, String> paraFilter(Map<String, String> sArray) {

        Map<String, String> result = new HashMap<String, String>();

        if (sArray == null || sArray.size() <= 0) {
            return result;
        }

        for (String key : sArray.keySet()) {
            String value = sArray.get(key);
            // Null or empty values are skipped, as are keys equal to sign or sign_type in any
            // letter case. An empty or null map gives an empty HashMap.
            if (value == null || value.equals("") || key.equalsIgnoreCase("sign")
                || key.equalsIgnoreCase("sign_type")) {
                continue;
            }
            result.put(key, value);
        }

        return result;
    }
}
