/*
 * Holds a reply body and its Body-Sign header, and checks that signature with a scheme chosen by
 * resultCode. The caller sets resultCode from the parsed command id before calling checkBodySign.
 * When a signature is present, it is always stored ending in exactly one added or existing
 * trailing space.
 */
package com.fentenix.pay.mobile.iapppaysecservice.http;

import android.net.ParseException;
import android.text.TextUtils;

import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyConfig;
import com.fentenix.pay.mobile.protocol.response.PricingMessageResponse;

import org.json.JSONException;

/**
 * SDK响应包装类
 * 
 * @see HttpConnector#sendRequest(String,
 *      String, java.util.Hashtable, com.fentenix.conn.proxy.route.HostRoute)
 * 
 * 
 */
public final class PayResponse {
	private String	body		= null;
	private String	bodySign	= null;
	private int		resultCode	= 0;

	/**
	 * 带参数的构造器
	 * 
	 * @param bodySign
	 *            响应包body-sign头部
	 * @param body
	 *            响应包json数据
	 */
	public PayResponse(String bodySign, String body)
	{
		super();
		// For example, "abc" is stored as "abc" plus one space, and "abc " is kept as is. A null
		// or empty header leaves bodySign null.
		if (!TextUtils.isEmpty(bodySign))
		{
			if (bodySign.endsWith(" ") == true)
			{
				this.bodySign = bodySign;
			}
			else
			{
				this.bodySign = (bodySign + " ");
			}
		}
		this.body = body;
	}

	/**
	 * Unsigned form: bodySign stays null, so only the codes accepted without a check can pass.
	 */
	public PayResponse(String body)
	{
		super();
		this.body = body;
	}

	public final String getBody()
	{
		return this.body;
	}

	public final void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	/**
	 * checkBodySign return true：success return false:failed
	 * 
	 */
	public final boolean checkBodySign(String randomCode)
	{
		// 32768 (the key reply) comes unsigned: HttpConnector hands it on without a Body-Sign
		if (33041 == this.resultCode || 32768 == this.resultCode)
		{
			// Replies with either code are accepted without any comparison.
			return true;
		}
		else if (32769 == this.resultCode)
		{
			// Compares the digest of the body with bodySign decrypted using the server public key
			// and modulus. bodySign is passed with its stored trailing space.
			String bodyDe = DesProxy.digest(this.body);
			String pubKey = KeyConfig.getInstance().getServerPublicKey();
			String strModulus = KeyConfig.getInstance().getServerModulus();
			// decode server body_sign by server pub key
			String strSign = DesProxy.decryptSign(this.bodySign,pubKey,strModulus);
			if (bodyDe.equals(strSign) == true)
			{
				return true;
			}
			return false;
		}
		else if (33537 == this.resultCode)
		{
			// The random number used to decode the signature is read from the body itself. A parse
			// failure or an empty local digest returns false.
			PricingMessageResponse pmr = new PricingMessageResponse();
			try {
				pmr.parse(this.body);
				int nrand = pmr.randomNum;
				String sigeToauth = DesProxy.decodeSign(this.bodySign,nrand);
				String localsign = DesProxy.digest(this.body);
				if (!TextUtils.isEmpty(localsign) && localsign.equals(sigeToauth))
				{
					return true;
				}
				return false;
			} catch (ParseException e) {
				DebugLogger.log("HttpPkg","checkBodySign() ParseException",e.toString());
			} catch (JSONException e) {
				DebugLogger.log("HttpPkg","checkBodySign() JSONException",e.toString());
			}
			return false;
		}
		else
		{
			// Default scheme: the digest of randomCode+body+randomCode must equal bodySign after
			// trim. Trim removes the space added by the constructor, and a null bodySign never
			// matches.
			String sigeTmp = DesProxy.digest(randomCode+ this.body + randomCode);
			String strLocalSign = this.bodySign == null ? null : this.bodySign.trim();
			if (sigeTmp.equals(strLocalSign))
			{
				return true;
			}
			return false;
		}
	}
}
